/*
 * Stands in for the Eclipse workbench that hosts the WebFace plug-in (no runnable workbench is served
 * here), and does the host's part only: an SWT Display and Shell, the classes that plugin.xml names,
 * the editor's input for a path, a window whose page answers the editor as its active editor, the
 * plug-in's actions in a menu and by their ids, and the tree view beside the editor. The workbench
 * interfaces are answered through java.lang.reflect.Proxy.
 */
package com.talsatra.example;

import com.talsatra.webface.eclipse.TreeView;
import com.talsatra.webface.eclipse.actions.WebfaceAction;
import com.talsatra.webface.eclipse.editors.WebFaceEditor;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebFaceHost {

    public final Display display = Display.getDefault();
    public final Shell shell = new Shell(display);
    public final WebFaceEditor editor;
    public final IWorkbenchWindow window;
    public final IWorkbenchWindowActionDelegate actions;
    public TreeView treeView;
    private final Element plugin;
    private final Composite viewArea;

    /** Opens the editor on the layout file (a new or empty file starts a new layout). */
    public WebFaceHost(String file) throws Exception {
        plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(WebFaceHost.class.getResourceAsStream("/plugin.xml")).getDocumentElement();
        shell.setText("WebFace - " + file);
        shell.setLayout(new FillLayout());
        shell.setSize(1000, 700);
        SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
        Composite editorArea = new Composite(sash, SWT.NONE);
        viewArea = new Composite(sash, SWT.NONE);
        viewArea.setLayout(new FillLayout());
        sash.setWeights(3, 1);
        shell.layout(true, true);

        editor = (WebFaceEditor) create("editor");
        IWorkbenchPage page = proxy(IWorkbenchPage.class, "getActiveEditor", editor);
        window = proxy(IWorkbenchWindow.class, "getShell", shell, "getPages", new IWorkbenchPage[] {page},
                "getActivePage", page);
        File f = new File(file).getAbsoluteFile();
        editor.init(proxy(IEditorSite.class, "getShell", shell, "getPage", page, "getWorkbenchWindow", window),
                proxy(IPathEditorInput.class, "getPath", IPath.fromFile(f), "getName", f.getName(), "exists", true));
        editor.createPartControl(editorArea);

        actions = (IWorkbenchWindowActionDelegate) create("action");
        actions.init(window);
        Menu bar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(bar);
        Menu menu = new Menu(shell, SWT.DROP_DOWN);
        MenuItem top = new MenuItem(bar, SWT.CASCADE);
        top.setText("WebFace");
        top.setMenu(menu);
        MenuItem save = new MenuItem(menu, SWT.PUSH);
        save.setText("Save");
        save.addListener(SWT.Selection, e -> editor.doSave(null));
        NodeList list = plugin.getElementsByTagName("action");
        for (int i = 0; i < list.getLength(); i++) {
            String id = ((Element) list.item(i)).getAttribute("id");
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(((Element) list.item(i)).getAttribute("label"));
            item.addListener(SWT.Selection, e -> run(id));
        }
        shell.open();
    }

    /** Opens the component tree view beside the editor. */
    public TreeView openTreeView() throws Exception {
        treeView = (TreeView) create("view");
        IWorkbenchPage page = window.getActivePage();
        treeView.init(proxy(IViewSite.class, "getShell", shell, "getPage", page, "getWorkbenchWindow", window));
        treeView.createPartControl(viewArea);
        viewArea.layout(true, true);
        return treeView;
    }

    /** Runs the plug-in's action with this id, as the workbench does from its menu. */
    public void run(String id) {
        actions.run(new WebfaceAction(id));
    }

    /** Creates the class that plugin.xml names for the first element of this kind. */
    private Object create(String kind) throws Exception {
        String cl = ((Element) plugin.getElementsByTagName(kind).item(0)).getAttribute("class");
        return Class.forName(cl).getDeclaredConstructor().newInstance();
    }

    /** A workbench interface that gives these answers (method name, value, ...) and defaults else. */
    static <T> T proxy(Class<T> type, Object... answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (p, m, a) -> {
            for (int i = 0; i < answers.length; i += 2) {
                if (answers[i].equals(m.getName())) return answers[i + 1];
            }
            if (m.getName().equals("equals")) return p == a[0];
            if (m.getName().equals("hashCode")) return System.identityHashCode(p);
            if (m.getName().equals("toString")) return type.getSimpleName();
            Class<?> r = m.getReturnType();
            return (r.isPrimitive() && r != void.class) ? Array.get(Array.newInstance(r, 1), 0) : null;
        }));
    }

    /** args: the layout file, then action ids to run at the start. Ends when the window is closed. */
    public static void main(String[] args) throws Exception {
        WebFaceHost host = new WebFaceHost(args[0]);
        host.openTreeView();
        for (int i = 1; i < args.length; i++) host.run(args[i]);
        while (!host.shell.isDisposed()) {
            if (!host.display.readAndDispatch()) host.display.sleep();
        }
        System.exit(0);
    }
}
