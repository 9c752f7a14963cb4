/*
 * Runs an interactive editor in which an applet layout is built from layout components. A root
 * panel holds the applet under design. Each visible component sits inside a ScottyMovable wrapper,
 * and each invisible component appears as a labelled button in a scroll row below the applet. Menu
 * commands registered in initialize call back into the methods here; startBuilder and cleanUp set
 * up and clear the work area, and setMCFG and getMCFG turn the design into and out of a
 * Configuration. The current selection lives in actualComponent and is mirrored in an optional
 * component tree; cut, copy, paste, re-parenting, size, drag-mode and drag-and-drop editing all
 * act on it. Adding takes two steps: addComponent arms a pending component, and the next mouse
 * release on an open container places it.
 */
package com.talsatra.scotty;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MAppletSimulator;
import com.talsatra.common.awt.MBorderLayout;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MImage;
import com.talsatra.common.awt.MInvisibleComponent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.common.vbt.MPanel;
import com.talsatra.common.vbt.MTCheckboxRadio;
import com.talsatra.common.vbt.MTPanel;
import com.talsatra.common.vbt.MTScrollPanel;
import com.talsatra.common.vbt.MTTree;
import com.talsatra.common.vbt.MTTreeNode;
import com.talsatra.scotty.modules.BuilderModule;
import com.talsatra.scotty.modules.DialogModule;
import com.talsatra.scotty.modules.EventViewer;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import java.util.Base64;

/**
 * scotty, addonDataTable and getCommandHandler are not declared in this class; they are inherited
 * through BuilderModule.
 */
public class AppletBuilderModule extends BuilderModule
{

    /**
     * Root panel shown in the centre of the work area; postProcessNewApplet and setMCFG add the
     * applet under design as its child, and cleanUp removes it again.
     */
    protected MContainer mroot = new MPanel();
    /**
     * Component tree shown west of the work area; it is null whenever the tree is hidden, and
     * every tree method checks for null first.
     */
    protected MTTree mttree;
    /**
     * Panel holding the tree's scroll panel and the Edit Mode checkbox; its size is saved into
     * lastTreeSize when the tree is removed.
     */
    protected MContainer mttreeContainer;
    /**
     * Forwards node selection, move and rename events from the tree to componentSelected,
     * componentMoved and componentRenamed; nulled together with the tree.
     */
    protected MLayoutComponentListener mttreeListener;
    /**
     * Top container of the design; null between cleanUp and makeNewApplet,
     * makeNewTransparentApplet or setMCFG, and several methods return early or fail when it is
     * null.
     */
    protected MContainer actualApplet;
    /**
     * Current selection, as the on-screen object that was clicked: a ScottyMovable wrapper for a
     * visible component or a Button for an invisible one; getActualComponent maps it back to the
     * layout component.
     */
    protected Object actualComponent;
    /**
     * Component armed by addComponent and waiting for a click on a container; while it is set,
     * further addComponent and insertMCFG calls do nothing.
     */
    protected MLayoutComponent addedComponent;
    /**
     * Work area built once by startBuilder and reused; it is added to and removed from Scotty's
     * GUI on every new or loaded design.
     */
    protected ScottyWorkArea workarea;
    /**
     * Scroll row south of the design; it starts at 0 by 0 and is enlarged by addComponentReally
     * when the first invisible button arrives.
     */
    protected ScrollPane invisibleScrollPanel;
    /**
     * Grid of InvisibleButtons, one per invisible component outside composed containers; it is
     * emptied and refilled whenever the invisible list is rebuilt.
     */
    protected Panel invisiblePanel;
    // Stores Components
    protected Hashtable invisibleTable;
    // Clipboard
    protected Object clipboard;
    /**
     * Set when a pasted or inserted visible component should stay composed; addComponentReally
     * copies it to the new wrapper and then clears it, and a release on the root clears it too.
     */
    protected boolean actualComponentLoaded;
    // Name of module to begin saving
    protected String savemoduleName;
    /**
     * Module whose publishHTMLTemplate and publishJarFile functions are invoked by publish.
     */
    protected String publishmoduleName;
    /**
     * Dialog module used by install; taken from arg[2].
     */
    protected String installdialogName;
    /**
     * Dialog module shown by publish; taken from arg[3].
     */
    protected String publishdialogName;
    /**
     * Dialog module shown by editAppletSimulation; taken from arg[5].
     */
    protected String appletsimuldialogName;
    // Is the tree under construction?
    protected boolean isRebuildingTree;
    /**
     * Breaks the cycle between mouseReleased selecting a node in the tree and the tree calling
     * componentSelected, which calls mouseReleased again.
     */
    protected boolean isSelectingItem;
    // should the tree be visible?
    protected boolean isTreeOff = true;
    /**
     * Remembered size of the tree panel, so a tree shown again reopens at the size it had; 100 by
     * 200 before any tree was shown.
     */
    protected Dimension lastTreeSize = new Dimension( 100, 200 );
    /**
     * Mirrors the EnableSimulation entry of the simulation table; while true, the simulator is put
     * into configurations under ACTUALAPPLET.
     */
    protected boolean isSimualtionEnabled;
    // Compose/Decompose
    protected MenuItem composeOrDecomposeMenuItem;
    /**
     * Like the item above, every menu item kept in these fields is enabled by startBuilder and
     * disabled by finalizeBuilder.
     */
    protected MenuItem changeLayerMenuItem;
    protected MenuItem changeSizeLocationMenuItem;
    protected MenuItem editAppletSimulation;
    protected MenuItem editComponentDragMode;
    protected MenuItem editComponentDND;
    /**
     * True between a first changeLayer() call and the click that completes the move, or a second
     * call that cancels it.
     */
    protected boolean changingLayer;
    /**
     * Component being moved by the pending layer change; set by changeLayer() and read by
     * changeLayer(x, y).
     */
    protected MLayoutComponent mlcToChangeLayer;
    // The applet simulator
    protected MAppletSimulator appletSimulator = new MAppletSimulator();

    /**
     * Registers this builder's menu commands and reads module names from arg; indices 1 to 5 are
     * read here, so arg needs at least six entries. The File items start enabled, while the Edit
     * and Tools items start disabled until startBuilder runs.
     */
    public void initialize( Scotty sc, String[] arg )
    {
        super.initialize( sc, arg );

        sc.registerMenuItem( "Scotty.Menu.File\nScotty.Menu.File.New\nScotty.Menu.File.New.Applet", true, 0, this,
                getCommandHandler( "makeNewApplet" ), -1 );
        sc.registerMenuItem( "Scotty.Menu.File\nScotty.Menu.File.New\nScotty.Menu.File.New.TransparentApplet", true, 0, this,
                getCommandHandler( "makeNewTransparentApplet" ), -1 );
        composeOrDecomposeMenuItem = sc.registerMenuItem( "Scotty.Menu.Edit\nScotty.Menu.Edit.Compose_Decompose", false, 0, this,
                getCommandHandler( "composeOrDecomposeComponent" ), -1 );
        changeLayerMenuItem = sc.registerMenuItem( "Scotty.Menu.Edit\nScotty.Menu.Edit.ChangeLayer", false, 0, this,
                getCommandHandler( "changeLayer" ), -1 );
        changeSizeLocationMenuItem = sc.registerMenuItem( "Scotty.Menu.Edit\nScotty.Menu.Edit.ChangeSizeLocation", false, 65,
                this, getCommandHandler( "changeSizeLocation" ), -1 );
        editComponentDragMode = sc.registerMenuItem( "Scotty.Menu.Edit\nScotty.Menu.Edit.EditComponentDragMode", false, 0, this,
                getCommandHandler( "editComponentDragMode" ), -1 );
        editComponentDND = sc.registerMenuItem( "Scotty.Menu.Edit\nScotty.Menu.Edit.EditComponentDND", false, 0, this,
                getCommandHandler( "editComponentDND" ), -1 );
        editAppletSimulation = sc.registerMenuItem( "Scotty.Menu.Tools\nScotty.Menu.Tools.EditAppletSimulation", false, 0, this,
                getCommandHandler( "editAppletSimulation" ), -1 );
        // The five names are, in order: save module, install dialog, publish dialog, publish
        // module and simulation dialog.
        savemoduleName = arg[1];
        installdialogName = arg[2];
        publishdialogName = arg[3];
        publishmoduleName = arg[4];
        appletsimuldialogName = arg[5];

        // The tree stays hidden unless the register holds Boolean true under
        // ViewShowComponentTree; a missing entry keeps the default isTreeOff of true.
        Boolean b = (Boolean) scotty.getScottyRegister( "ViewShowComponentTree" );

        if ( b != null )
        {
            isTreeOff = !b.booleanValue();
        }

        mroot.setCursor( Cursor.getDefaultCursor() );
    }

    /**
     * A wrapper yields its visible component, a Button yields the invisible component stored for
     * it in invisibleTable, and anything else, including no selection, yields null.
     */
    public MLayoutComponent getActualComponent()
    {
        if ( actualComponent instanceof ScottyMovable )
        {
            return ( ( (ScottyMovable) actualComponent ).getMVisibleComponent() );
        }
        else if ( actualComponent instanceof Button )
        {
            return (MLayoutComponent) invisibleTable.get( actualComponent );
        }
        else
        {
            return null;
        }
    }

    /**
     * The root of the design is the applet, not mroot, which only hosts it.
     */
    public MLayoutComponent getRootComponent()
    {
        return ( actualApplet );
    }

    /**
     * Highlights or unhighlights comp. A visible component is reached through its listener, which
     * must be a ScottyMovable, or the cast fails; an invisible button is recoloured from the
     * register, red when active and black otherwise if no colours are stored.
     */
    public void setActivAsComponent( Object comp, boolean activ )
    {
        if ( comp instanceof ScottyMovable )
        {
            ( (ScottyMovable) comp ).setActivAsComponent( activ );
        }
        else if ( comp instanceof MVisibleComponent )
        {
            ( (ScottyMovable) ( (MVisibleComponent) comp ).getMChangeStateListener() ).setActivAsComponent( activ );
        }
        else if ( comp instanceof Button )
        {
            if ( activ )
            {
                ( (Button) comp ).setForeground( (Color) scotty.getScottyRegister( "ActivComponentColor", Color.red ) );
            }
            else
            {
                ( (Button) comp )
                        .setForeground( (Color) scotty.getScottyRegister( "InactivComponentColor", Color.black ) );
            }
        }
    }

    /**
     * Central selection handler for wrappers, invisible buttons and the root. It also completes a
     * pending placement from addComponent and a pending layer change. A release on the root
     * cancels a pending placement and resets the cursor, without changing the selection.
     */
    public void mouseReleased( MouseEvent e )
    {
        if ( e.getSource() instanceof ScottyMovableRoot )
        {
            if ( addedComponent != null )
            {
                addedComponent = null;
                actualComponentLoaded = false;
                scotty.popToolTip();
                actualApplet.getInternalComponent()
                        .setCursor( java.awt.Cursor.getPredefinedCursor( java.awt.Cursor.DEFAULT_CURSOR ) );
            }

            return;
        }

        // The old selection is unhighlighted before the new one is highlighted, so an unchanged
        // selection ends up highlighted; the ActualComponent register entry is then updated for
        // other modules.
        Object oldActualComponent = actualComponent;
        actualComponent = e.getSource();
        setActivAsComponent( oldActualComponent, false );
        setActivAsComponent( actualComponent, true );
        scotty.setScottyRegister( "ActualComponent", getActualComponent() );
        // Held true while the tree selection is changed below, so that a node-selected event fired
        // by the tree makes componentSelected return at once.
        isSelectingItem = true;

        if ( mttree != null )
        {
            mttree.deselectAll();
            mttree.selectNodeWithData( getActualComponent(), mttree.getRoot() );
            // The first selected node becomes the tree's cursor node, matching the canvas
            // selection.
            mttree.setCursorNode( (MTTreeNode) mttree.getSelectedNodes().elementAt( 0 ) );

            // scroll the selected node into view
            boolean is_active = mttree.isActive();

            // The focus rectangle is read with the tree forced active, then the previous active
            // state is restored before scrolling to that rectangle.
            mttree.setActive( true );

            Rectangle rect = mttree.getFocusRectangle();

            mttree.setActive( is_active );
            GTools.focusRectangle( mttree, rect );
            mttree.repaint();
        }

        isSelectingItem = false;

        // Placement only goes into a visible container that allows adding and whose wrapper is not
        // composed; a release anywhere else leaves the pending component armed.
        if ( ( actualComponent instanceof ScottyMovable ) && getActualComponent() instanceof MContainer
                && ( (MContainer) getActualComponent() ).isAddingEnabled()
                && !( (ScottyMovable) actualComponent ).isModuleLoaded() )
        {
            MContainer actualContainer = (MContainer) getActualComponent();

            if ( addedComponent != null )
            {
                scotty.popToolTip();
                actualApplet.getInternalComponent().setCursor(
                        java.awt.Cursor.getPredefinedCursor( java.awt.Cursor.DEFAULT_CURSOR ) );

                // The click point is set before addComponent so the container already sees that
                // location when it takes the component.
                if ( addedComponent instanceof MVisibleComponent )
                {
                    ( (MVisibleComponent) addedComponent ).setLocation( e.getPoint() );
                }

                actualContainer.addComponent( addedComponent );

                // If the container did not give the internal AWT component a parent, the component
                // was not taken, so the pending component is dropped without being wrapped.
                if ( addedComponent instanceof MVisibleComponent )
                {
                    if ( ( (MVisibleComponent) addedComponent ).getInternalComponent().getParent() == null )
                    {
                        addedComponent = null;
                    }
                }

                if ( addedComponent != null )
                {
                    addComponentReally( addedComponent );
                }

                // Set again after wrapping, so the final position is the click point whatever
                // addComponentReally applied; a click at (30, 12) leaves the component at (30,
                // 12).
                if ( addedComponent instanceof MVisibleComponent )
                {
                    ( (MVisibleComponent) addedComponent ).setLocation( e.getPoint() );
                }

                addedComponent = null;
            }
        }

        // A pending layer change completes on this same release, using coordinates relative to the
        // clicked source; releases made up by componentSelected carry (0, 0).
        if ( changingLayer )
        {
            changeLayer( e.getX(), e.getY() );
        }
    }

    /**
     * Arms comp for placement and shows the select-panel tooltip with a crosshair cursor; nothing
     * is added until a later mouseReleased on a container. A null comp, or a call while another
     * component is pending, is ignored, and without an applet only a warning is printed.
     */
    public void addComponent( MLayoutComponent comp )
    {
        if ( actualApplet == null )
        {
            Tools.printWarning( this, "Please make new Applet first!" );
        }
        else if ( ( comp != null ) && ( addedComponent == null ) )
        {
            scotty.pushToolTip( "Scotty.AppletBuilder.TooltipText.SelectPanel", "Select panel..." );
            addedComponent = comp;
            actualApplet.getInternalComponent().setCursor(
                    java.awt.Cursor.getPredefinedCursor( java.awt.Cursor.CROSSHAIR_CURSOR ) );
        }
    }

    /**
     * Finishes adding a component that already has a parent: it sets the debug flags, applies the
     * parent's configuration, wraps a visible component or makes a button for an invisible one,
     * and updates the tree. The parent must be set, because its configuration is read.
     */
    protected void addComponentReally( MLayoutComponent comp )
    {
        // make sure debug mode is set
        comp.debug_mode = isDebugMode();
        comp.events_off = isUsingEventsDisabled();

        Point location = null;

        if ( comp instanceof MVisibleComponent )
        {
            location = ( (MVisibleComponent) comp ).getLocation();
        }

        MLayoutComponent parent = comp.getParent();

        // A container passes the configuration down its whole subtree, so components nested in a
        // pasted panel receive it as well.
        if ( comp instanceof MContainer )
        {
            ( (MContainer) comp ).applyConfigurationToTree( parent.getActualConfiguration() );
        }
        else
        {
            comp.applyConfiguration( parent.getActualConfiguration() );
        }

        if ( comp instanceof MVisibleComponent )
        {
            MVisibleComponent mvcomp = (MVisibleComponent) comp;

            // The stored location is re-applied only when both coordinates are non-zero; a
            // component at (0, 5) keeps whatever position applying the configuration gave it.
            if ( ( location != null ) && ( location.x != 0 ) && ( location.y != 0 ) )
            {
                mvcomp.setLocation( location );
            }

            // A component with zero width or height gets 40 by 40 so it can be seen and grabbed,
            // for example 0 by 25 becomes 40 by 40.
            if ( ( ( mvcomp.getSize().width == 0 ) || ( mvcomp.getSize().height == 0 ) ) )
            {
                mvcomp.setSize( 40, 40 );
            }

            // The getParent().validate() call below relies on the new wrapper having an AWT parent
            // as soon as it is constructed.
            ScottyMovable sm = new ScottyMovable( mvcomp, scotty );

            if ( actualComponentLoaded )
            {
                sm.setModuleLoaded( true );
            }

            // Cleared at once so only this one wrapper inherits the composed state.
            actualComponentLoaded = false;
            sm.getParent().validate();
            ScottyMovable.setBorderVisible( sm, true );
            // The whole invisible list is rebuilt rather than extended, because a newly added
            // visible container can bring invisible children of its own; isRebuildingTree keeps
            // buildComponentTree out meanwhile.
            invisibleTable = new Hashtable();
            invisiblePanel.removeAll();
            isRebuildingTree = true;
            showInvisibleComponents( actualApplet );
            isRebuildingTree = false;
        }
        else
        {
            // Invisible components get an InvisibleButton whose font is 4 points smaller than
            // Scotty's, for example 12 becomes 8.
            Button b = new InvisibleButton();

            b.setFont( new Font( scotty.getFont().getFamily(), scotty.getFont().getStyle(),
                    ( scotty.getFont().getSize() - 4 ) ) );

            // An unnamed component is named after its class without the package, so a.b.Counter
            // becomes Counter.
            if ( comp.getName() == null )
            {
                comp.setName( comp.getClass().getName().substring( comp.getClass().getName().lastIndexOf( "." ) + 1 ) );
            }

            b.setLabel( comp.getName() );
            // Both directions are stored: button to component for selection and painting,
            // component to button for tree selection and hit areas.
            invisibleTable.put( b, comp );
            invisibleTable.put( comp, b );
            b.addMouseListener( this );
            invisiblePanel.add( b );
            invisiblePanel.validate();

            // The scroll row starts at 0 by 0 in startBuilder; while it is under 5 pixels high,
            // its parent is set to 10 by 50 and the work area re-laid out so the buttons become
            // visible.
            if ( invisibleScrollPanel.getSize().height < 5 )
            {
                invisibleScrollPanel.getParent().setSize( 10, 50 );
                workarea.validate_area();
            }

            invisibleScrollPanel.validate();
        }

        addComponentToTree( comp );
    }

    /**
     * Adds comp to parent at once, without the click placement that addComponent(comp) waits for.
     */
    public void addComponent( MContainer parent, MLayoutComponent comp )
    {
        parent.addComponent( comp );
        addComponentReally( comp );
    }

    /**
     * Reacts to register changes by key name, compared ignoring case. Before an applet exists,
     * only the tree switch is recorded so the next design starts with it.
     */
    public void scottyRegisterUpdated( String reg )
    {
        if ( actualApplet == null )
        {
            // can set tree on, if no applet is set at the moment
            if ( reg.equalsIgnoreCase( "ViewShowComponentTree" ) )
            {
                Boolean b = (Boolean) scotty.getScottyRegister( reg );

                isTreeOff = true;     // componentTree is standard off

                if ( b != null )
                {
                    isTreeOff = !( b.booleanValue() );
                }
            }

            // ActualApplet is still null so we can return here
            return;
        }

        if ( reg.equalsIgnoreCase( "ViewPreviewMode" ) )
        {
            // In preview mode, the borders of the applet wrapper and the root wrapper are hidden;
            // a missing entry makes booleanValue throw.
            Boolean b = (Boolean) scotty.getScottyRegister( reg );

            ScottyMovable.setBorderVisible( (ScottyMovable) actualApplet.getMChangeStateListener(), !( b.booleanValue() ) );
            ( (ScottyMovable) mroot.getMChangeStateListener() ).setBorderVisible( !( b.booleanValue() ) );
            // toggle visibility to force a repaint
            mroot.getInternalComponent().setVisible( false );
            mroot.getInternalComponent().setVisible( true );
        }
        else if ( reg.equalsIgnoreCase( "ViewShowNames" ) )
        {
            // Hiding and showing mroot forces the whole design to repaint so component names are
            // drawn or removed.
            mroot.getInternalComponent().setVisible( false );
            mroot.getInternalComponent().setVisible( true );
        }
        else if ( reg.equalsIgnoreCase( "ViewShowComponentTree" ) )
        {
            Boolean b = (Boolean) scotty.getScottyRegister( reg );

            isTreeOff = true;     // componentTree is standard off

            if ( b != null )
            {
                isTreeOff = !( b.booleanValue() );
            }

            // buildComponentTree builds the tree or removes it according to isTreeOff.
            buildComponentTree();
        }
        else if ( reg.equalsIgnoreCase( "UpdateEditorChanges" ) )
        {
            // Refreshes the selected node's label after an editor change; any failure, such as no
            // tree or no selection, is silently ignored.
            try
            {
                actualApplet.repaint();
                getNodeFor( getActualComponent() ).setLabel( getActualComponent().getName() );
                mttree.calculatePreferredSize();
                mttree.repaint();
            }
            catch ( Exception ex )
            {
            }
        }
        else if ( reg.equalsIgnoreCase( "ContainerWithChangedStructure" ) )
        {
            // Rebuilds only the node of the container named in the register: its subnodes are
            // dropped and the children re-added, and its open state is kept.
            MLayoutComponent container = (MLayoutComponent) scotty.getScottyRegister( "ContainerWithChangedStructure" );

            if ( ( container instanceof MContainer ) && ( mttree != null ) )
            {
                MTTreeNode mtn = getNodeFor( container );

                boolean is_opened = mtn.isOpened();

                mtn.getSubNodes().removeAllElements();

                MContainer cont = (MContainer) container;

                int len = cont.getMLayoutComponentCount();

                for ( int i = 0; i < len; i++ )
                {
                    // The subnodes were just cleared, so getNodeFor misses each child and
                    // addComponentToTree creates a fresh node under the container's node.
                    addComponentToTree( cont.getMLayoutComponentAt( i ) );
                }

                mtn.setOpened( is_opened );

                return;
            }
        }
        else if ( reg.equalsIgnoreCase( "AppletSimulationTable" ) )
        {
            // Pushes the changed simulation settings into the simulator and the applet's
            // configuration.
            updateAppletSimulationTable();
        }
    }

    /**
     * A new design with an MPanel root; the steps before and after are shared with
     * makeNewTransparentApplet.
     */
    public void makeNewApplet()
    {
        preProcessNewApplet();
        actualApplet = new MPanel();
        postProcessNewApplet();
    }

    /**
     * Differs from makeNewApplet only in the root's class, MTPanel instead of MPanel.
     */
    public void makeNewTransparentApplet()
    {
        preProcessNewApplet();
        actualApplet = new MTPanel();
        postProcessNewApplet();
    }

    /**
     * Lets the current builder finalize, which may ask to save, then starts this builder, clears
     * it and shows the empty work area. A missing or failing current builder is passed over by the
     * empty catch.
     */
    protected void preProcessNewApplet()
    {
        try
        {
            // give the chance to finalize the current builder (if there are
            // unsaved data, a dialog will pop up.
            ( (BuilderModule) scotty.getModule( (String) scotty.getScottyRegister( "CurrentBuilderName" ) ) )
                    .finalizeBuilder();
        }
        catch ( Exception e )
        {
        } // OK, there is no builder running so do nothing

        try
        {
            // Even if starting fails, the trace is printed and cleanup continues, so the work area
            // is still shown.
            startBuilder();
        }
        catch ( Throwable exc )
        {
            exc.printStackTrace();
        }

        // get them to a clean state
        cleanUp();
        scotty.addGUIPart( workarea, ScottyWorkArea.SWA_CENTER );
        workarea.validate_area();
    }

    /**
     * Prepares the new applet: sets the mode flags and listener, sizes it inside mroot, builds its
     * configuration with user agent, optional simulator and optional authorization, and then
     * attaches, wraps and lists it in the tree.
     */
    protected void postProcessNewApplet()
    {
        actualApplet.debug_mode = isDebugMode();
        actualApplet.events_off = isUsingEventsDisabled();
        // Removing before adding keeps the applet registered once as its own motion listener,
        // since AWT calls a listener once per registration.
        actualApplet.getInternalComponent().removeMouseMotionListener( actualApplet );
        actualApplet.getInternalComponent().addMouseMotionListener( actualApplet );

        // The applet takes mroot's size less a 15-pixel margin on each side: mroot at 400 by 300
        // gives location (15, 15) and size 370 by 270.
        Dimension size = mroot.getSize();

        actualApplet.setLocation( 15, 15 );
        actualApplet.setSize( size.width - 30, size.height - 30 );

        // we've got to set the <ACTUALAPPLET> and <USERAGENT> param!
        Configuration config = new Configuration();

        // The simulator is passed as ACTUALAPPLET only while simulation is enabled.
        if ( isSimualtionEnabled )
        {
            config.put( "ACTUALAPPLET", appletSimulator );
        }

        config.put( "USERAGENT", httpUserAgent );

        Hashtable sim_table = (Hashtable) scotty.getScottyRegister( "AppletSimulationTable" );

        if ( sim_table != null )
        {
            Object use_authorization_obj = sim_table.get( "UseAuthorization" );
            boolean use_authorization = false;

            if ( use_authorization_obj != null )
            {
                // Only the exact text true enables authorization, and a missing entry means off;
                // the same test is made in setMCFG and updateAppletSimulationTable.
                use_authorization = "true".equals( use_authorization_obj.toString() );
            }

            if ( use_authorization )
            {
                // Basic authorization: login and password encoded using Base64
                String enc = encodeBase64( sim_table.get( "Login" ) + ":" + sim_table.get( "Password" ) );

                // The value is Basic plus the Base64 of login, colon, password; login a and
                // password b give Basic YTpi, and missing entries encode the text null:null.
                config.put( "AUTHORIZATION", "Basic " + enc );
            }
        }

        // Configuration is applied to the whole applet tree before it is attached to mroot and
        // wrapped.
        actualApplet.applyConfigurationToTree( config );

        mroot.addComponent( actualApplet );
        // The wrapper made here is the one later code reaches through
        // actualApplet.getMChangeStateListener().
        new ScottyMovable( actualApplet, scotty );
        buildComponentTree();
        // The simulator listener is hooked to the new applet last, after the applet is in place.
        appletSimulator.initializeListener( actualApplet );
    }

    /**
     * Returns the builder to an empty state: the applet wrapper is terminated, the applet is
     * removed, the invisible list and pending placement are cleared, and the work area and tree
     * leave the screen. With no applet, only the tables, pending add and GUI parts are reset.
     */
    public void cleanUp()
    {
        try
        {
            if ( actualApplet != null )
            {
                try
                {
                    ( (ScottyMovable) actualApplet.getMChangeStateListener() ).terminate();
                }
                catch ( Exception exc )
                {
                    exc.printStackTrace();
                }

                mroot.getInternalComponent().repaint();
                mroot.removeComponent( actualApplet );
                actualApplet = null;
                // The invisible buttons go with the applet, and invisibleTable is replaced below
                // in both cases.
                invisiblePanel.removeAll();
            }

            invisibleTable = new Hashtable();
            addedComponent = null;
            scotty.removeGUIPart( workarea );

            if ( mttree != null )
            {
                scotty.removeGUIPart( mttreeContainer.getInternalComponent() );
                // Size saved so the next tree opens at the same size.
                lastTreeSize = mttreeContainer.getSize();
                mttree = null;
                mttreeListener = null;
            }
        }
        catch ( Exception exc )
        {
            // Any failure is printed and the remaining cleanup steps are skipped.
            exc.printStackTrace();
        }
    }

    /**
     * Disables this builder's menu items and clears the image cache. If the user confirms, it
     * saves through the save module's fileSave, then cleans up. Without a ConfirmDialog module no
     * save is offered. Always returns null.
     */
    public String finalizeBuilder()
    {
        composeOrDecomposeMenuItem.setEnabled( false );
        changeLayerMenuItem.setEnabled( false );
        changeSizeLocationMenuItem.setEnabled( false );
        editAppletSimulation.setEnabled( false );
        editComponentDragMode.setEnabled( false );
        editComponentDND.setEnabled( false );
        ImageStorageOptimizer.cleanImageCache();

        DialogModule dm = (DialogModule) scotty.getModule( "ConfirmDialog" );

        if ( dm != null )
        {
            if ( dm.showConfirmDialog( "Scotty.Dialog.SaveAppletConfirmation.Title",
                    "Scotty.Dialog.SaveAppletConfirmation.Text" ) )
            {
                try
                {
                    scotty.invokeFunction( savemoduleName, "fileSave", null, null );
                }
                catch ( Exception exc )
                {
                    // A failed save is reported and the cleanup still runs.
                    Tools.printError( this, getName() + ":" + exc.getMessage() );
                }
            }
        }

        cleanUp();

        return ( null );
    }

    /**
     * Marks this builder as current in the register, copies httpUserAgent into Configuration,
     * builds the work area on the first call only, and enables the menu items. Always returns
     * null.
     */
    public String startBuilder()
    {
        ImageStorageOptimizer.cleanImageCache();
        scotty.setScottyRegister( "CurrentBuilderType", "Applet" );
        scotty.setScottyRegister( "CurrentBuilderName", getName() );
        Configuration.httpUserAgent = httpUserAgent;

        if ( workarea == null )
        {
            // First call only: the root gets a translated name, goes into the centre of the work
            // area with a ScottyMovableRoot, and the invisible row is placed south.
            mroot.setName( scotty.getTranslation( "Scotty.Builder." + this.getClass().getName(), "Applet Builder" ) );
            workarea = new ScottyWorkArea( scotty );
            workarea.setName( mroot.getName() );
            workarea.addGUIPart( mroot.getInternalComponent(), ScottyWorkArea.SWA_CENTER );
            new ScottyMovableRoot( mroot, scotty );
            invisibleScrollPanel = new ScrollPane( ScrollPane.SCROLLBARS_AS_NEEDED );
            invisibleScrollPanel.setSize( 0, 0 );
            invisiblePanel = new Panel();
            invisibleScrollPanel.add( invisiblePanel );
            // GridLayout(0, 5) means any number of rows with five buttons per row, so seven
            // invisible components take two rows.
            invisiblePanel.setLayout( new GridLayout( 0, 5 ) );
            workarea.addGUIPart( invisibleScrollPanel, ScottyWorkArea.SWA_SOUTH );
        }

        composeOrDecomposeMenuItem.setEnabled( true );
        changeLayerMenuItem.setEnabled( true );
        changeSizeLocationMenuItem.setEnabled( true );
        editAppletSimulation.setEnabled( true );
        editComponentDragMode.setEnabled( true );
        editComponentDND.setEnabled( true );

        return ( null );
    }

    /**
     * Together with canStoreMCFG, tells the caller this builder always accepts and produces MCFG
     * configurations.
     */
    public boolean canInsertMCFG()
    {
        return ( true );
    }

    public boolean canStoreMCFG()
    {
        return ( true );
    }

    /**
     * Inserts a stored component by pasting it: the object is put on the clipboard, doPaste clones
     * and arms it, and the old clipboard is restored. It returns null on success, or an error key
     * for other objects or failures; while a placement is pending it returns null and does
     * nothing.
     */
    public String insertMCFG( Configuration cfg )
    {
        // When we are just adding a component, we cannot add anything else
        if ( addedComponent != null )
        {
            return ( null );
        }

        try
        {
            // Tricky : we place the component in the clipboard and clone it...
            Object obj = getObjectToInsert( cfg );

            if ( ( obj instanceof ScottyMovable ) || ( obj instanceof MInvisibleComponent ) )
            {
                // Events stored apart under the key Events are put back onto the component before
                // pasting, so the clone carries them.
                Hashtable events = (Hashtable) cfg.get( "Events" );

                if ( ( events != null ) && ( obj instanceof ScottyMovable ) )
                {
                    GTools.putEventsFromHashtable( ( (ScottyMovable) obj ).getMVisibleComponent(), events );
                }

                Object clipboard_old = clipboard;
                clipboard = obj;

                if ( obj instanceof ScottyMovable )
                {
                    // An inserted visible component is always placed as composed, because this
                    // flag makes addComponentReally mark its new wrapper so.
                    actualComponentLoaded = true;
                }

                doPaste();
                // doPaste has already cloned and armed the object, so restoring the previous
                // clipboard does not affect the pending placement.
                clipboard = clipboard_old;

                return ( null );
            }
            else
            {
                return ( "Scotty.AppletBuilder.ErrorMessage.Can_not_insert_component" );
            }
        }
        catch ( Exception e )
        {
            // Any failure, such as a missing Layout entry, produces the same error key.
            return ( "Scotty.AppletBuilder.ErrorMessage.Can_not_insert_component" );
        }
    }

    /**
     * Builds a Configuration holding a clone of the selection under Layout and its events under
     * Events. It returns null when there is no applet, no selection of a supported kind, or the
     * clone is null. The simulator listener is reset first and hooked to the applet again before
     * returning.
     */
    public Configuration getCurrentMCFG()
    {
        if ( actualApplet != null )
        {
            // reset the applet simulator listner
            appletSimulator.resetListener();
            workarea.requestFocus();  // to force losing of selection from tree

            if ( ( actualComponent instanceof ScottyMovable ) || ( actualComponent instanceof Button ) )
            {
                Object cloned_obj;
                ScottyMovable sm = (ScottyMovable) actualApplet.getMChangeStateListener();

                // The applet wrapper's cursor is reset before cloning.
                sm.resetCursor();

                // Tricky : we detach the applet from its parent,
                // clone the component, and remove the copy from its parent afterwards
                Container parent = (Container) mroot.getInternalComponent();

                actualApplet.setParent( null );

                if ( actualComponent instanceof Button )
                {
                    cloned_obj = Tools.cloneObject( invisibleTable.get( actualComponent ) );
                }
                else
                {
                    cloned_obj = Tools.cloneObject( actualComponent );
                }

                // The live applet is attached to mroot again right after cloning, before anything
                // else is done.
                actualApplet.setParent( mroot );

                if ( cloned_obj != null )
                {
                    // When the whole applet is copied, nothing is detached. For any other
                    // selection, events pointing outside the copy are dropped and the copy is
                    // taken out of its parent, and a visible copy's wrapper is also taken out of
                    // its AWT parent.
                    if ( actualComponent != sm )
                    {
                        if ( actualComponent instanceof Button )
                        {
                            removeExternEvents( (MInvisibleComponent) cloned_obj );

                            MLayoutComponent comp = (MLayoutComponent) cloned_obj;

                            ( (MContainer) comp.getParent() ).removeComponent( comp );
                        }
                        else
                        {
                            removeExternEvents( ( (ScottyMovable) cloned_obj ).getMVisibleComponent() );

                            MLayoutComponent comp = ( (ScottyMovable) cloned_obj ).getMVisibleComponent();

                            ( (MContainer) comp.getParent() ).removeComponent( comp );

                            try
                            {
                                ( (ScottyMovable) cloned_obj ).getParent().remove( (ScottyMovable) cloned_obj );
                            }
                            catch ( Exception exc )
                            {
                            }
                        }
                    }

                    Configuration mcfg = new Configuration();
                    Hashtable events = null;

                    // Events are moved out of every copied component into a table keyed by
                    // component, so Layout holds components without events; doCopy and insertMCFG
                    // put them back.
                    if ( cloned_obj instanceof ScottyMovable )
                    {
                        events = moveEventsToHashtable( ( (ScottyMovable) cloned_obj ).getMVisibleComponent(),
                                new Hashtable() );
                    }

                    mcfg.put( "Layout", cloned_obj );

                    if ( events != null )
                    {
                        mcfg.put( "Events", events );
                    }

                    appletSimulator.initializeListener( actualApplet );

                    return ( mcfg );
                }
            }

            appletSimulator.initializeListener( actualApplet );

            return ( null );
        }
        else
        {
            return ( null );
        }
    }

    /**
     * Walks mlc's subtree depth-first, moving each component's events into table under that
     * component and leaving the component without events. Components without events get no entry,
     * and the same table is returned.
     */
    protected Hashtable moveEventsToHashtable( MLayoutComponent mlc, Hashtable table )
    {
        MAWTEvent[] events = mlc.getEvents();

        if ( events != null )
        {
            table.put( mlc, events );
            mlc.setEvents( null );
        }

        if ( mlc instanceof MContainer )
        {
            int len = ( (MContainer) mlc ).getMLayoutComponentCount();

            for ( int i = 0; i < len; i++ )
            {
                moveEventsToHashtable( ( (MContainer) mlc ).getMLayoutComponentAt( i ), table );
            }
        }
        else
        {
            return ( table );
        }

        return ( table );
    }

    /**
     * Copies the whole design by pointing actualComponent at the applet wrapper for the call to
     * getCurrentMCFG, then restores the selection. Addon, publish and simulation tables are added
     * when present. An applet must exist.
     */
    public Configuration getMCFG()
    {
        Object actualComponent_old = actualComponent;
        actualComponent = (ScottyMovable) actualApplet.getMChangeStateListener();

        Configuration mcfg = getCurrentMCFG();

        if ( addonDataTable.size() > 0 )
        {
            try
            {
                // A failure cloning the addon table is reported and the rest is still returned
                // without it.
                mcfg.put( "AddonDataTable", Tools.cloneObject( addonDataTable ) );
            }
            catch ( Throwable exc )
            {
                Tools.printError( exc, "Can't store addons. Skipping them!" );
            }
        }

        actualComponent = actualComponent_old;

        // Publish configuration
        Hashtable publish_table = (Hashtable) scotty.getScottyRegister( "PublishFileTable" );

        if ( publish_table != null )
        {
            mcfg.put( "PublishFileTable", publish_table );
        }

        // simulation table must be stored
        Hashtable sim_table = (Hashtable) scotty.getScottyRegister( "AppletSimulationTable" );

        if ( sim_table != null )
        {
            mcfg.put( "AppletSimulationTable", sim_table );
        }

        return ( mcfg );
    }

    /**
     * Loads a stored design. Layout must hold a ScottyMovable whose component is an MContainer; it
     * becomes the new applet with its wrapper. Returns true when done, or false on any exception,
     * with isRebuildingTree reset.
     */
    public boolean setMCFG( Configuration cfg )
    {
        try
        {
            ScottyMovable sm = (ScottyMovable) cfg.get( "Layout" );
            MContainer new_applet = (MContainer) sm.getMVisibleComponent();

            Hashtable addonDataTable = (Hashtable) cfg.get( "AddonDataTable" );

            // A missing addon table clears the inherited one; a present one replaces it outright
            // rather than being merged.
            if ( addonDataTable == null )
            {
                this.addonDataTable.clear();
            }
            else
            {
                this.addonDataTable = addonDataTable;
            }

            Hashtable sim_table = (Hashtable) cfg.get( "AppletSimulationTable" );

            if ( sim_table != null )
            {
                // Simulation settings go into the register before updateAppletSimulationTable
                // reads them below; a missing table is replaced by an empty one.
                scotty.setScottyRegister( "AppletSimulationTable", sim_table );

                Object use_authorization_obj = sim_table.get( "UseAuthorization" );
                boolean use_authorization = false;

                if ( use_authorization_obj != null )
                {
                    use_authorization = "true".equals( use_authorization_obj.toString() );
                }

                if ( use_authorization )
                {
                    // Basic authorization: login and password encoded using Base64
                    String enc = encodeBase64( sim_table.get( "Login" ) + ":" + sim_table.get( "Password" ) );

                    // Set on the incoming cfg so applyConfigurationToTree hands it to every
                    // component of the loaded design.
                    cfg.put( "AUTHORIZATION", "Basic " + enc );
                }
            }
            else
            {
                scotty.setScottyRegister( "AppletSimulationTable", new Hashtable() );
            }

            updateAppletSimulationTable();

            if ( isSimualtionEnabled )
            {
                cfg.put( "ACTUALAPPLET", appletSimulator );
            }

            // Configuration and events are applied before the applet is shown.
            new_applet.applyConfigurationToTree( cfg );

            // put the events
            Hashtable events = (Hashtable) cfg.get( "Events" );

            if ( events != null )
            {
                GTools.putEventsFromHashtable( new_applet, events );
            }

            // While true, buildComponentTree returns at once; the tree is gone after cleanUp
            // anyway, so addComponentToTree does nothing until the single build at the end.
            isRebuildingTree = true;
            // startBuilder runs first so the work area and invisible row exist even on the first
            // load; cleanUp then clears any previous design.
            startBuilder();
            cleanUp();    // get them to a clean state
            scotty.addGUIPart( workarea, ScottyWorkArea.SWA_CENTER );
            workarea.validate_area();
            actualApplet = new_applet;
            // The wrapper gives up the applet's AWT component, mroot adds the applet as its layout
            // child, then the AWT component goes back into the wrapper and the wrapper into
            // mroot's container. The result is mroot, then wrapper, then applet in AWT, with mroot
            // as the applet's layout parent.
            sm.remove( actualApplet.getInternalComponent() );
            mroot.addComponent( actualApplet );
            ( (Container) mroot.getInternalComponent() ).remove( actualApplet.getInternalComponent() );
            sm.add( actualApplet.getInternalComponent() );
            ( (Container) mroot.getInternalComponent() ).add( sm );
            mroot.getInternalComponent().validate();
            ScottyMovable.setBorderVisible( sm, true );
            // Lists the invisible components of every non-composed container in the loaded design.
            showInvisibleComponents( actualApplet );

            // Debugmode: apply the current modes to the new applet
            setDebugMode( isDebugMode() );
            // Re-applies the current register flags to every component of the loaded design.
            setUsingEventsDisabled( isUsingEventsDisabled() );
            isRebuildingTree = false;
            buildComponentTree();

            // publish configuration
            Hashtable publish_table = (Hashtable) cfg.get( "PublishFileTable" );

            // A missing publish table becomes empty, so paths from a previous design do not remain
            // in the register.
            if ( publish_table != null )
            {
                scotty.setScottyRegister( "PublishFileTable", publish_table );
            }
            else
            {
                scotty.setScottyRegister( "PublishFileTable", new Hashtable() );
            }

            appletSimulator.initializeListener( actualApplet );

            return ( true );
        }
        catch ( Exception exc )
        {
            isRebuildingTree = false;

            return ( false );
        }
    }

    /**
     * Lists invisible components in two passes: first the invisible children of cont in order,
     * then the same walk into each child container. A composed container and its subtree are
     * skipped. cont's listener must be a ScottyMovable.
     */
    protected void showInvisibleComponents( MContainer cont )
    {
        if ( ( (ScottyMovable) cont.getMChangeStateListener() ).isModuleLoaded() )
        {
            return;
        }

        for ( int i = 0; i < cont.getMLayoutComponentCount(); i++ )
        {
            MLayoutComponent comp = cont.getMLayoutComponentAt( i );

            if ( comp instanceof MInvisibleComponent )
            {
                addComponentReally( comp );
            }
        }

        for ( int i = 0; i < cont.getMLayoutComponentCount(); i++ )
        {
            MLayoutComponent comp = cont.getMLayoutComponentAt( i );

            if ( comp instanceof MContainer )
            {
                showInvisibleComponents( (MContainer) comp );
            }
        }
    }

    /**
     * Drops, from mlc's subtree, every event whose target is not in that subtree. A button inside
     * a copied panel with one event aimed at the panel and one aimed outside keeps only the first.
     */
    protected void removeExternEvents( MLayoutComponent mlc )
    {
        Hashtable component_table = new Hashtable();

        fillComponentTable( mlc, component_table );
        removeExternEventsReally( mlc, component_table );
    }

    /**
     * Collects mlc and all its descendants as keys of component_table, which serves as a
     * membership set for the filter.
     */
    protected void fillComponentTable( MLayoutComponent mlc, Hashtable component_table )
    {
        component_table.put( mlc, mlc );

        if ( mlc instanceof MContainer )
        {
            MContainer mcont = (MContainer) mlc;

            for ( int i = 0; i < mcont.getMLayoutComponentCount(); i++ )
            {
                fillComponentTable( mcont.getMLayoutComponentAt( i ), component_table );
            }
        }
        else
        {
            return;
        }
    }

    /**
     * Filters each component's events, keeping their order; if none are left, null is stored
     * instead of an empty array.
     */
    protected void removeExternEventsReally( MLayoutComponent mlc, Hashtable component_table )
    {
        MAWTEvent[] events = mlc.getEvents();

        if ( events != null )
        {
            Vector events_new = new Vector();

            for ( int i = 0; i < events.length; i++ )
            {
                if ( component_table.get( events[i].target ) != null )
                {
                    events_new.addElement( events[i] );
                }
            }

            if ( events_new.size() == 0 )
            {
                mlc.setEvents( null );
            }
            else
            {
                events = new MAWTEvent[events_new.size()];
                events_new.copyInto( events );
                mlc.setEvents( events );
            }
        }

        if ( mlc instanceof MContainer )
        {
            MContainer mcont = (MContainer) mlc;

            for ( int i = 0; i < mcont.getMLayoutComponentCount(); i++ )
            {
                removeExternEventsReally( mcont.getMLayoutComponentAt( i ), component_table );
            }
        }
        else
        {
            return;
        }
    }

    /**
     * Copies the selection to the clipboard through getCurrentMCFG, putting the moved-out events
     * back onto the copy. With no applet or no selection the clipboard stays as it was; any
     * failure is reported.
     */
    public void doCopy()
    {
        try
        {
            Configuration mcfg = getCurrentMCFG();

            if ( mcfg != null )
            {
                // put the events
                Hashtable events = (Hashtable) mcfg.get( "Events" );
                Object obj = mcfg.get( "Layout" );

                if ( ( events != null ) && ( obj instanceof ScottyMovable ) )
                {
                    GTools.putEventsFromHashtable( ( (ScottyMovable) obj ).getMVisibleComponent(), events );
                }

                clipboard = obj;
            }
        }
        catch ( Throwable exc )
        {
            Tools.printError( exc, "Error in Copy()!" );
        }
    }

    /**
     * Cuts the selection into the clipboard, removing it from the layout, the screen and the tree;
     * the applet itself is never cut. Failures, such as having no applet, are printed.
     */
    public void doCut()
    {
        try
        {
            if ( actualComponent == actualApplet.getMChangeStateListener() )
            {
                return;
            }

            // reset the applet simulator listener
            appletSimulator.resetListener();

            if ( actualComponent instanceof ScottyMovable )
            {
                ScottyMovable sm = (ScottyMovable) actualComponent;
                MVisibleComponent mvc = sm.getMVisibleComponent();

                ( (MContainer) mvc.getParent() ).removeComponent( mvc );

                Container parent = sm.getParent();

                parent.remove( sm );
                parent.repaint();

                // Both sides are filtered: the remaining applet loses events aimed at the cut
                // part, and the cut part loses events aimed at what stays.
                removeExternEvents( actualApplet );
                removeExternEvents( mvc );
                // The clipboard keeps the removed wrapper itself; doPaste clones it, so it can be
                // pasted any number of times.
                clipboard = actualComponent;
                removeComponentFromTree( mvc );
            }
            else if ( actualComponent instanceof Button )
            {
                MInvisibleComponent mic = (MInvisibleComponent) invisibleTable.get( actualComponent );

                ( (MContainer) mic.getParent() ).removeComponent( mic );
                removeExternEvents( actualApplet );
                removeExternEvents( mic );
                clipboard = mic;
                removeComponentFromTree( mic );
            }

            // The invisible list is rebuilt because the cut part may have been, or contained,
            // invisible components.
            appletSimulator.initializeListener( actualApplet );
            invisibleTable = new Hashtable();
            invisiblePanel.removeAll();
            showInvisibleComponents( actualApplet );
        }
        catch ( Throwable exc )
        {
            exc.printStackTrace();
        }
    }

    /**
     * Clones the clipboard and arms the clone through addComponent, so a paste completes at the
     * next click on a container. Any other clipboard content, including null, does nothing.
     */
    public void doPaste()
    {
        if ( clipboard instanceof ScottyMovable )
        {
            ScottyMovable sm = (ScottyMovable) Tools.cloneObject( clipboard );
            MVisibleComponent mvc = sm.getMVisibleComponent();

            // The clone's component leaves the cloned wrapper; addComponentReally gives it a new
            // wrapper once it is placed.
            sm.remove( mvc.getInternalComponent() );
            addComponent( mvc );

            // A composed wrapper's state reaches the new wrapper through actualComponentLoaded.
            if ( sm.isModuleLoaded() )
            {
                actualComponentLoaded = true;
            }
        }
        else if ( clipboard instanceof MInvisibleComponent )
        {
            MInvisibleComponent mic = (MInvisibleComponent) Tools.cloneObject( clipboard );

            addComponent( mic );
        }
    }

    /**
     * Turns getMCFG's result into a runtime configuration: the wrapper copy is terminated, its
     * bare component is stored as RawLayout, and the editor-only tables are removed.
     */
    public Configuration getCONF()
    {
        Configuration mcfg = getMCFG();
        ScottyMovable sm = (ScottyMovable) mcfg.get( "Layout" );
        MLayoutComponent mcont = sm.getMVisibleComponent();

        sm.terminate();
        mcfg.getInternalTable().remove( "Layout" );
        mcfg.getInternalTable().remove( "AddonDataTable" );
        mcfg.getInternalTable().remove( "PublishFileTable" );
        mcfg.getInternalTable().remove( "AppletSimulationTable" );
        mcfg.put( "RawLayout", mcont );

        return ( mcfg );
    }

    /**
     * Shows the publish dialog; if OK was pressed, it records path for this operating system,
     * optimizes image storage and builds getCONF. It then optionally writes HTML (applets only), a
     * JAR and external images, and finally stores the configuration at path. Always returns null.
     */
    public String publish( String path )
    {
        DialogModule dm = (DialogModule) scotty.getModule( publishdialogName );

        if ( dm != null )
        {
            // The dialog is given Scotty's translation table and reset before it is shown.
            dm.callComponent( "SETTRANSLATIONTABLE", scotty.dictionary.getInternalTable() );  // translate your
            // dialog
            dm.callComponent( "CLEANUP", null ); // reset gui

            dm.showDialog();

            Object is_ok_button = dm.callComponent( "ISOKPRESSED", null );

            if ( is_ok_button != null )
            {
                // Add new publish-path
                Hashtable publish_table = (Hashtable) scotty.getScottyRegister( "PublishFileTable" );

                if ( publish_table == null )
                {
                    publish_table = new Hashtable();
                }

                // Keyed by the os.name property, so each operating system keeps its own publish
                // path and publishing again on the same system overwrites it.
                publish_table.put( System.getProperty( "os.name" ), path );
                scotty.setScottyRegister( "PublishFileTable", publish_table );

                // Optimize the image-storage
                ImageStorageOptimizer.optimizeMImageData();

                // Store the configuration
                Configuration conf = getCONF();

                // is this an applet or an application?
                boolean is_applet = ( Boolean.valueOf( dm.callComponent( "ISAPPLET", null ).toString() ) ).booleanValue();
                // Dialog answers are parsed as text, so only true in any letter case counts as
                // selected.
                boolean write_html = ( Boolean.valueOf( dm.callComponent( "SHOULDWRITEHTML", null ).toString() ) )
                        .booleanValue();
                boolean write_jar = ( Boolean.valueOf( dm.callComponent( "SHOULDWRITEJAR", null ).toString() ) )
                        .booleanValue();
                boolean externalize_images = ( Boolean
                        .valueOf( dm.callComponent( "SHOULDEXTERNALIZE", null ).toString() ) ).booleanValue();
                String[] arguments = new String[1];

                arguments[0] = path;

                // CurrentBuilderType is set for the publish calls that follow and is set back to
                // Applet at the end in every case.
                if ( is_applet )
                {
                    scotty.setScottyRegister( "CurrentBuilderType", "Applet" );

                    if ( write_html )
                    {
                        try
                        {
                            scotty.invokeFunction( publishmoduleName, "publishHTMLTemplate", null, arguments );
                        }
                        catch ( Exception exc )
                        {
                            Tools.printError( exc, "while writing HTML" );
                        }
                    }
                }
                else
                {
                    scotty.setScottyRegister( "CurrentBuilderType", "Application" );
                }

                if ( write_jar )
                {
                    try
                    {
                        scotty.invokeFunction( publishmoduleName, "publishJarFile", null, arguments );
                    }
                    catch ( Exception exc )
                    {
                        Tools.printError( exc, "while writing JAR" );
                    }
                }

                // if selected, the images will be externalized
                if ( externalize_images )
                {
                    String absolutePath = dm.callComponent( "GETABSOLUTEPATH", null ).toString();

                    // Images are written into the directory of the chosen file, or relative to an
                    // empty base when the path has no parent.
                    absolutePath = ( new File( absolutePath ) ).getParent();

                    if ( absolutePath == null )
                    {
                        absolutePath = "";
                    }

                    String relativePath = dm.callComponent( "GETRELATIVEPATH", null ).toString();
                    String filePrefix = dm.callComponent( "GETFILEPREFIX", null ).toString();
                    Integer imageMinSize = new Integer( dm.callComponent( "GETSIZE", null ).toString() );
                    Hashtable imageData = new Hashtable();

                    // The counter starts at 0 and travels in the shared imageData table through
                    // the externalizing walk.
                    imageData.put( "FileCounter", "0" );

                    ImageStorageOptimizer.externalizeImages( (MLayoutComponent) conf.get( "RawLayout" ), absolutePath,
                            relativePath, filePrefix, imageMinSize, imageData );
                }

                // The configuration is stored last, after image externalizing has processed its
                // RawLayout.
                conf.storeConfiguration( path );
            }

            scotty.setScottyRegister( "CurrentBuilderType", "Applet" );
        }

        return ( null );
    }

    /**
     * Passes getCONF to the install dialog with the translation table and shows it, then reads the
     * HTML and JAR names; a null name becomes empty and others are trimmed.
     */
    public void install()
    {
        DialogModule dm = (DialogModule) scotty.getModule( installdialogName );

        if ( dm != null )
        {
            dm.callComponent( "SETCONFIGURATION", getCONF() );  // pass the configuration
            dm.callComponent( "SETTRANSLATIONTABLE", scotty.dictionary.getInternalTable() ); // translate your dialog
            dm.showDialog();

            String html_file = (String) dm.callComponent( "GETHTMLNAME", null );
            String jar_file = (String) dm.callComponent( "GETJARNAME", null );

            if ( html_file == null )
            {
                html_file = "";
            }
            else
            {
                html_file = html_file.trim();
            }

            if ( jar_file == null )
            {
                jar_file = "";
            }
            else
            {
                jar_file = jar_file.trim();
            }
        }
    }

    /**
     * Applies the flag to the whole current applet, so an applet must exist.
     */
    public void setDebugMode( boolean debug_mode )
    {
        setDebugMode( actualApplet, debug_mode );
    }

    public void setUsingEventsDisabled( boolean events_off )
    {
        setUsingEventsDisabled( actualApplet, events_off );
    }

    /**
     * True only when the register holds a Boolean equal to true; a missing entry gives false, and
     * isUsingEventsDisabled reads EventsOff the same way.
     */
    protected boolean isDebugMode()
    {
        return ( ( new Boolean( true ) ).equals( scotty.getScottyRegister( "DebugEvents" ) ) );
    }

    protected boolean isUsingEventsDisabled()
    {
        return ( ( new Boolean( true ) ).equals( scotty.getScottyRegister( "EventsOff" ) ) );
    }

    /**
     * Sets the flag on mlc and then on every descendant, depth-first; setUsingEventsDisabled below
     * walks the same way.
     */
    protected void setDebugMode( MLayoutComponent mlc, boolean debug_mode )
    {
        mlc.debug_mode = debug_mode;

        if ( mlc instanceof MContainer )
        {
            MContainer mcont = (MContainer) mlc;

            for ( int i = 0; i < mcont.getMLayoutComponentCount(); i++ )
            {
                setDebugMode( mcont.getMLayoutComponentAt( i ), debug_mode );
            }
        }
        else
        {
            return;
        }
    }

    protected void setUsingEventsDisabled( MLayoutComponent mlc, boolean events_off )
    {
        mlc.events_off = events_off;

        if ( mlc instanceof MContainer )
        {
            MContainer mcont = (MContainer) mlc;

            for ( int i = 0; i < mcont.getMLayoutComponentCount(); i++ )
            {
                setUsingEventsDisabled( mcont.getMLayoutComponentAt( i ), events_off );
            }
        }
        else
        {
            return;
        }
    }

    /**
     * Registers hit rectangles with the viewer for each shown visible component, offset by the
     * parent's origin sx, sy, and recurses into open containers; composed containers, or those not
     * allowing both adding and removing, are registered only as a whole. Invisible components use
     * their button's place in the row under the applet.
     */
    public void registerAllComponentsForEventViewing( EventViewer viewer, MLayoutComponent mlc, int sx, int sy )
    {
        if ( mlc instanceof MVisibleComponent )
        {
            if ( ( (MVisibleComponent) mlc ).isVisible() )
            {
                // Position and size come from the wrapper, which is the AWT parent of the internal
                // component.
                ScottyMovable sm = (ScottyMovable) ( (MVisibleComponent) mlc ).getInternalComponent().getParent();
                Point p = sm.getLocation();
                // Toplevel Componente: Auf null zeigen!
                if ( mlc == getRootComponent() )
                {
                    p = new Point( 0, 0 );
                }

                Dimension d = sm.getSize();

                // Clip this component against its parent to make false event hits go away if possible
                MLayoutComponent parent = mlc.getParent();

                // Clipped against the parent's size, so a child at (-10, 5) of size 50 by 20
                // inside a 30 by 30 parent registers as (0, 5) with size 30 by 20.
                if ( ( parent != null ) && ( mlc != getRootComponent() ) )
                {
                    Point pp = new Point( 0, 0 );  // we are adding sx and sy to it below!
                    Dimension pd = ( (MVisibleComponent) parent ).getSize();
                    Rectangle r = new Rectangle( p, d );
                    Rectangle pr = new Rectangle( pp, pd );
                    Rectangle intersec = pr.intersection( r );

                    p = intersec.getLocation();
                    d = intersec.getSize();
                }

                viewer.registerComponent( sx + p.x, sy + p.y, d.width, d.height, mlc );

                if ( ( mlc instanceof MContainer ) && !sm.isModuleLoaded()
                        && ( (MContainer) mlc ).isRemovingEnabled() && ( (MContainer) mlc ).isAddingEnabled() )
                {
                    MLayoutComponent[] ml = ( (MContainer) mlc ).getMLayoutComponents();

                    if ( ml != null )
                    {
                        for ( int i = 0; i < ml.length; i++ )
                        {
                            registerAllComponentsForEventViewing( viewer, ml[i], sx + p.x, sy + p.y );
                        }
                    }
                }
            }
        }
        else
        {
            ScottyMovable sm = (ScottyMovable) actualApplet.getInternalComponent().getParent();
            // Buttons sit below the applet: the y offset is the applet wrapper's height plus 4 and
            // the x offset is 4, so height 300 and a button at (0, 0) give (4, 304).
            int ys = sm.getSize().height + 4;
            Button b = (Button) invisibleTable.get( mlc );

            if ( b != null )
            {
                Point p = b.getLocation();
                Dimension d = b.getSize();

                viewer.registerComponent( 4 + p.x, ys + p.y, d.width, d.height, mlc );
            }
        }
    }

    /**
     * Works like registerAllComponentsForEventViewing but collects ComponentAbstraction entries,
     * without clipping; the flag is true for visible components and false for invisible buttons.
     */
    public void collectComponentAbstractions( MLayoutComponent mlc, Vector all, int sx, int sy )
    {
        if ( mlc instanceof MVisibleComponent )
        {
            if ( ( (MVisibleComponent) mlc ).isVisible() )
            {
                ScottyMovable sm = (ScottyMovable) ( (MVisibleComponent) mlc ).getInternalComponent().getParent();
                Point p = sm.getLocation();

                Dimension d = sm.getSize();
                ComponentAbstraction ca = new ComponentAbstraction( sx + p.x, sy + p.y, d.width, d.height, mlc.getName(),
                        true, mlc );

                all.addElement( ca );

                if ( ( mlc instanceof MContainer ) && !sm.isModuleLoaded()
                        && ( (MContainer) mlc ).isRemovingEnabled() && ( (MContainer) mlc ).isAddingEnabled() )
                {
                    MLayoutComponent[] ml = ( (MContainer) mlc ).getMLayoutComponents();

                    if ( ml != null )
                    {
                        for ( int i = 0; i < ml.length; i++ )
                        {
                            collectComponentAbstractions( ml[i], all, sx + p.x, sy + p.y );
                        }
                    }
                }
            }
        }
        else
        {
            ScottyMovable sm = (ScottyMovable) actualApplet.getInternalComponent().getParent();
            // Here the button's y offset is the wrapper's height plus its own y, and x is not
            // shifted: a wrapper at y 15 of height 300 puts a button at (8, 0) at (8, 315).
            int ys = sm.getSize().height + sm.getLocation().y;
            Button b = (Button) invisibleTable.get( mlc );

            if ( b != null )
            {
                Point p = b.getLocation();
                Dimension d = b.getSize();
                ComponentAbstraction ca = new ComponentAbstraction( p.x, ys + p.y, d.width, d.height, mlc.getName(),
                        false, mlc );

                all.addElement( ca );
            }
        }
    }

    /**
     * Shows or hides the component tree according to isTreeOff, and returns at once while a
     * rebuild is running. On first use it creates the tree, its panels and node types; every call
     * then refills the nodes from the applet and creates a listener when none exists.
     */
    public void buildComponentTree()
    {
        if ( isTreeOff )
        {
            removeComponentTree();

            return;
        }

        if ( isRebuildingTree )
        {
            return;
        }

        isRebuildingTree = true;

        try
        {
            if ( mttree == null )
            {
                mttree = new MTTree();

                MImage mim1, mim2, mim3, mim4;

                // The node type names match those chosen by getNewNodeFor: MContainer with open
                // and closed images, MInvisibleComponent, MVisibleComponent and Composed.
                mttree.addNodeTypeDescription(
                        mim1 = new MImage( ( new File( scotty.getScottyPackagePath( this, "plus.gif" ) ) ).toString(), false ),
                        mim2 = new MImage( ( new File( scotty.getScottyPackagePath( this, "minus.gif" ) ) ).toString(), false ),
                        mim3 = new MImage( ( new File( scotty.getScottyPackagePath( this, "folder_closed.gif" ) ) )
                                .toString(), false ),
                        mim4 = new MImage( ( new File( scotty.getScottyPackagePath( this, "folder_open.gif" ) ) )
                                .toString(), false ), scotty.getFont(), null, "MContainer" );

                mim1.setImageMode( "POSITION" );
                mim2.setImageMode( "POSITION" );
                mim3.setImageMode( "POSITION" );
                mim4.setImageMode( "POSITION" );
                mttree.addNodeTypeDescription( null, null, new MImage( ( new File( scotty.getScottyPackagePath( this,
                        "data_sheet.gif" ) ) ).toString(), false ), null, scotty.getFont(), null,
                        "MInvisibleComponent" );
                mttree.addNodeTypeDescription( null, null, new MImage( ( new File( scotty.getScottyPackagePath( this,
                        "data_sheet_window.gif" ) ) ).toString(), false ), null, scotty.getFont(), null,
                        "MVisibleComponent" );
                mttree.addNodeTypeDescription( null, null, new MImage( ( new File( scotty.getScottyPackagePath( this,
                        "folder_closed_lock.gif" ) ) ).toString(), false ), null, scotty.getFont(), null, "Composed" );
                mttree.setMoreTimesSelectionEnabled( true );
                mttree.setEditable( false ); // disable editing for standard
                mttree.setRenameable( false ); // disable renaming for standard
                mttreeContainer = new MPanel();
                mttreeContainer.setSize( lastTreeSize );
                mttreeContainer.setName( scotty.getTranslation( "Scotty.Builder.ComponentTree", "Components" ) );

                MBorderLayout layout = new MBorderLayout( 2, 2 );

                mttreeContainer.setLayout( layout );

                MTScrollPanel s_panel = new MTScrollPanel();

                GTools.addFocusContainer( s_panel );
                mttreeContainer.addComponent( s_panel );
                // The scroll panel is re-registered with the layout under Center, and the checkbox
                // panel below is placed under South the same way.
                layout.removeLayoutComponent( s_panel.getInternalComponent() );
                layout.addLayoutComponent( s_panel.getInternalComponent(), "Center" );

                // put the tree in its own MTPanel
                MTPanel panel = new MTPanel();

                s_panel.addComponent( panel ); // add the panel to the scroll panel
                panel.addComponent( mttree ); // add the tree to the panel

                MTCheckboxRadio editableBox = new MTCheckboxRadio();

                editableBox.setText( scotty.getTranslation( "Scotty.Builder.ComponentTree.EditableBox", "Edit Mode" ) );
                editableBox.setInternLayout( 2 );
                editableBox.setSize( 100, 25 );

                MTPanel cb_panel = new MTPanel();

                cb_panel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
                cb_panel.addComponent( editableBox );
                cb_panel.setSize( 100, 25 );
                mttreeContainer.addComponent( cb_panel );
                layout.removeLayoutComponent( cb_panel.getInternalComponent() );
                layout.addLayoutComponent( cb_panel.getInternalComponent(), "South" );
                // Checking Edit Mode enables editing and renaming on the tree, and unchecking
                // disables both.
                editableBox.setEvents( new MAWTEvent[]
                        { new MAWTEvent( mttree, "SELECTED", "ENABLEEDIT", null ),
                                new MAWTEvent( mttree, "SELECTED", "ENABLERENAME", null ),
                                new MAWTEvent( mttree, "DESELECTED", "DISABLEEDIT", null ),
                                new MAWTEvent( mttree, "DESELECTED", "DISABLERENAME", null ), } );
                // The tree takes the applet's configuration, so an applet must exist when the tree
                // is first created.
                mttree.applyConfiguration( actualApplet.getActualConfiguration() );
                scotty.addGUIPart( mttreeContainer.getInternalComponent(), ScottyWorkArea.SWA_WEST );
            }

            // The root's children are cleared and the whole subtree rebuilt from the applet on
            // every call.
            mttree.getRoot().getSubNodes().removeAllElements();
            makeSubTree( actualApplet, mttree.getRoot() );
            mttree.calculatePreferredSize();
            // The listener is created once for each new tree and forwards node selection, moves and
            // renames to the methods of this class.
            if ( mttreeListener == null )
            {
                mttreeListener = new MLayoutComponentListener( mttree );
                mttreeListener.addEvent( "NODESELECTEDSENDDATA", "componentSelected", this );
                mttreeListener.addEvent( "NODEMOVEDSENDDATA", "componentMoved", this );
                mttreeListener.addEvent( "NODERENAMEDSENDDATA", "componentRenamed", this );
            }
        }
        catch ( Exception exc )
        {
            Tools.printError( exc, "Can't build component Tree!" );
            exc.printStackTrace();
        }

        // Reset after both success and failure, since the catch does not return.
        isRebuildingTree = false;
    }

    /**
     * Adds a node for mlc under parent after its children have been added to it; a visible
     * component without a wrapper listener gets no node. Children are added only for containers
     * that are not composed and allow both adding and removing.
     */
    protected void makeSubTree( MLayoutComponent mlc, MTTreeNode parent )
    {
        MTTreeNode node = getNewNodeFor( mlc );

        if ( mlc instanceof MVisibleComponent )
        {
            if ( ( (MVisibleComponent) mlc ).getMChangeStateListener() == null )
            {
                return;
            }
        }

        if ( ( mlc instanceof MContainer ) &&
                // we have to get the ScottyMovable instead of the InternalComponent for isModuleLoaded()!
                !( ( (ScottyMovable) ( (MContainer) mlc ).getMChangeStateListener() ).isModuleLoaded() )
                && ( (MContainer) mlc ).isAddingEnabled() && ( (MContainer) mlc ).isRemovingEnabled() )
        {
            MLayoutComponent[] comps = ( (MContainer) mlc ).getMLayoutComponents();

            if ( comps != null )
            {
                for ( int i = 0; i < comps.length; i++ )
                {
                    makeSubTree( comps[i], node );
                }
            }
        }

        parent.addSubnode( node );
    }

    /**
     * Takes the tree off screen, keeps its size for next time, and drops the tree and its
     * listener; does nothing if no tree is shown.
     */
    public void removeComponentTree()
    {
        if ( mttree == null )
        {
            return;
        }

        scotty.removeGUIPart( mttreeContainer.getInternalComponent() );
        lastTreeSize = mttreeContainer.getSize();
        mttree = null;
        mttreeListener = null;
        isRebuildingTree = false;
    }

    /**
     * Adds nodes for comp and its descendants where they are missing, and keeps existing nodes. If
     * the parent has no node, nothing is added; a composed container gets no child nodes. Failures
     * are printed.
     */
    public void addComponentToTree( MLayoutComponent comp )
    {
        if ( mttree == null )
        {
            return;
        }

        if ( comp instanceof MVisibleComponent )
        {
            if ( ( (MVisibleComponent) comp ).getMChangeStateListener() == null )
            {
                return;
            }
        }

        try
        {
            MTTreeNode node = getNodeFor( comp );
            MTTreeNode parent = null;

            if ( node == null )
            {
                parent = getNodeFor( comp.getParent() );

                if ( parent == null )
                {
                    return;
                }

                node = getNewNodeFor( comp );

                parent.addSubnode( node );
            }

            if ( ( comp instanceof MContainer )
                    && !( ( (ScottyMovable) ( (MVisibleComponent) comp ).getMChangeStateListener() ).isModuleLoaded() ) )
            {
                MContainer cont = (MContainer) comp;
                int len = cont.getMLayoutComponentCount();

                for ( int i = 0; i < len; i++ )
                {
                    addComponentToTree( cont.getMLayoutComponentAt( i ) );
                }
            }
        }
        catch ( Exception exc )
        {
            exc.printStackTrace();
        }
    }

    /**
     * Deletes comp's node, with its subtree, from its parent node; does nothing without a tree or
     * a node.
     */
    public void removeComponentFromTree( MLayoutComponent comp )
    {
        if ( mttree == null )
        {
            return;
        }

        try
        {
            MTTreeNode node = getNodeFor( comp );

            if ( node != null )
            {
                node.getParent().deleteSubNode( node );
            }
        }
        catch ( Exception exc )
        {
            exc.printStackTrace();
        }
    }

    /**
     * Called when a tree node is selected. It updates the node label from the component name, maps
     * the component to its wrapper or button, and runs mouseReleased with a made-up release, so
     * tree and canvas selection take the same path.
     */
    public void componentSelected( Object comp_obj )
    {
        if ( isSelectingItem )
        {
            return;
        }

        isSelectingItem = true;

        try
        {
            String name = ( (MLayoutComponent) comp_obj ).getName();

            if ( name == null )
            {
                name = "";
            }

            // The node label is refreshed from the component name. A null name shows as an empty
            // label. Without a shown tree (a host's own tree selects), there is no node.
            MTTreeNode node = ( mttree != null ) ? getNodeFor( comp_obj ) : null;

            if ( ( mttree != null ) && !name.equals( node.getLabel() ) )
            {
                node.setLabel( name );
                mttree.calculatePreferredSize();
            }

            if ( comp_obj instanceof MVisibleComponent )
            {
                comp_obj = ( (MVisibleComponent) comp_obj ).getMChangeStateListener();
            }
            else
            {
                comp_obj = invisibleTable.get( comp_obj );
            }

            // The event has time, modifiers and position all 0 and one click, so a pending
            // placement or layer change triggered from the tree lands at (0, 0).
            mouseReleased( new MouseEvent( (Component) comp_obj, MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, 1, false ) );
        }
        catch ( Exception exc )
        {
            exc.printStackTrace();
        }

        isSelectingItem = false;
    }

    /**
     * Copies the renamed node's label into the component's name.
     */
    public void componentRenamed( Object comp_obj )
    {
        MTTreeNode node = getNodeFor( comp_obj );

        ( (MLayoutComponent) comp_obj ).setName( node.getLabel() );
    }

    /**
     * Applies a node drag in the tree to the design. A drop directly under the root is undone by
     * rebuilding the tree from the applet and reselecting. Within the same container only the
     * order changes; otherwise the component moves to the new container at the node's index.
     */
    public void componentMoved( Object comp_obj )
    {
        MTTreeNode node = getNodeFor( comp_obj );
        MTTreeNode parent_node = node.getParent();

        if ( parent_node == mttree.getRoot() )
        {
            mttree.getRoot().getSubNodes().removeAllElements();
            makeSubTree( actualApplet, mttree.getRoot() );
            mttree.calculatePreferredSize();
            isSelectingItem = true;

            if ( mttree != null )
            {
                mttree.deselectAll();
                mttree.selectNodeWithData( getActualComponent(), mttree.getRoot() );
                mttree.setCursorNode( (MTTreeNode) mttree.getSelectedNodes().elementAt( 0 ) );

                // scroll the selected node into view
                boolean is_active = mttree.isActive();

                mttree.setActive( true );

                Rectangle rect = mttree.getFocusRectangle();

                mttree.setActive( is_active );
                GTools.focusRectangle( mttree, rect );
                mttree.repaint();
            }

            isSelectingItem = false;
        }
        else
        {
            MLayoutComponent mlcToChangeLayer = (MLayoutComponent) comp_obj;
            MContainer old_parent = (MContainer) ( (MLayoutComponent) comp_obj ).getParent();
            MContainer mlcLayer = (MContainer) parent_node.getData();
            // Position of the dropped node among its new siblings, so a node dropped as third
            // child gives 2.
            int index = parent_node.getSubNodes().indexOf( node );

            if ( old_parent == mlcLayer )
            {
                int len = mlcLayer.getMLayoutComponentCount();

                for ( int i = 0; i < len; i++ )
                {
                    // Same container: the component at position i is moved to index, for example
                    // from 0 to 2.
                    if ( mlcLayer.getMLayoutComponentAt( i ) == mlcToChangeLayer )
                    {
                        mlcLayer.moveComponentTo( i, index );
                        mlcLayer.repaint();

                        return;
                    }
                }

                return;
            }

            if ( mlcToChangeLayer instanceof MInvisibleComponent )
            {
                old_parent.removeComponent( mlcToChangeLayer );
                mlcLayer.addComponent( mlcToChangeLayer );
            }
            else
            {
                // The component leaves its wrapper and the wrapper leaves the old container; the
                // listener is cleared only for the removal and restored before adding. The AWT
                // component is then wrapped again inside the new container and the wrapper is
                // placed at (0, 0).
                ScottyMovable sm = (ScottyMovable) ( (MVisibleComponent) mlcToChangeLayer ).getMChangeStateListener();
                Component intern_component = ( (MVisibleComponent) mlcToChangeLayer ).getInternalComponent();
                Container new_parent = (Container) mlcLayer.getInternalComponent();

                sm.remove( intern_component );
                sm.getParent().add( intern_component );
                sm.getParent().remove( sm );
                ( (MVisibleComponent) mlcToChangeLayer ).setMChangeStateListener( null );
                old_parent.removeComponent( mlcToChangeLayer );
                ( (MVisibleComponent) mlcToChangeLayer ).setMChangeStateListener( sm );
                mlcLayer.addComponent( mlcToChangeLayer );
                // wrap the moved component in its ScottyMovable again
                new_parent.remove( intern_component );
                sm.add( intern_component );
                new_parent.add( sm );
                intern_component.validate();
                sm.validate();
                sm.setLocation( 0, 0 );
                old_parent.getInternalComponent().getParent().validate();
                new_parent.validate();
                old_parent.repaint();
                mlcLayer.repaint();
            }

            // addComponent appends, so the moved component is last: with four children and index
            // 1, it moves from 3 to 1.
            mlcLayer.moveComponentTo( ( mlcLayer.getMLayoutComponentCount() - 1 ), index );
        }
    }

    /**
     * Toggles the composed state of the selected visible component. A composed container is
     * handled as one unit: no child nodes in the tree, no buttons for invisible children, and no
     * placement into it. The tree node type follows the new state, and failures are printed.
     */
    public void composeOrDecomposeComponent()
    {
        try
        {
            if ( actualComponent instanceof ScottyMovable )
            {
                ScottyMovable sm = (ScottyMovable) actualComponent;
                ScottyMovable parent_sm = (ScottyMovable) actualApplet.getMChangeStateListener();

                sm.setModuleLoaded( !( sm.isModuleLoaded() ) );
                // The invisible list is rebuilt so children of a newly composed container
                // disappear, or reappear after decomposing.
                invisibleTable = new Hashtable();
                invisiblePanel.removeAll();

                MLayoutComponent mlc = sm.getMVisibleComponent();

                if ( mttree != null )
                {
                    MTTreeNode node = getNodeFor( mlc );

                    if ( sm.isModuleLoaded() && ( mlc instanceof MContainer ) )
                    {
                        node.setOpened( false );
                        node.getSubNodes().removeAllElements();
                        node.setTypeID( "Composed" );
                        mttree.calculatePreferredSize();
                    }
                    else
                    {
                        if ( mlc instanceof MContainer )
                        {
                            node.setTypeID( "MContainer" );
                        }

                        addComponentToTree( mlc );
                    }

                    mttree.repaint();
                }

                showInvisibleComponents( actualApplet );
                sm.repaint();
            }
        }
        catch ( Throwable exc )
        {
            exc.printStackTrace();
        }
    }

    /**
     * Toggles comp by making its wrapper the selection for the call, then restores the previous
     * selection; invisible components and components without a listener are left alone.
     */
    public void composeOrDecomposeComponent( MLayoutComponent comp )
    {
        if ( comp instanceof MVisibleComponent )
        {
            Object old_component = actualComponent;

            actualComponent = ( (MVisibleComponent) comp ).getMChangeStateListener();

            if ( actualComponent != null )
            {
                composeOrDecomposeComponent();
            }

            actualComponent = old_component;
        }
    }

    /**
     * First call arms a layer change for the current selection and shows the select-panel tooltip;
     * the applet itself or no selection disarms it again. A second call cancels the change and
     * removes the tooltip.
     */
    public void changeLayer()
    {
        changingLayer = !changingLayer;

        if ( changingLayer )
        {
            mlcToChangeLayer = getActualComponent();

            if ( mlcToChangeLayer == actualApplet )
            {
                changingLayer = !changingLayer;

                return;
            }

            if ( mlcToChangeLayer != null )
            {
                scotty.pushToolTip( "Scotty.AppletBuilder.TooltipText.SelectPanel", "Select Panel ..." );
            }
            else
            {
                changingLayer = false;
            }
        }
        else
        {
            scotty.popToolTip();
            mlcToChangeLayer = null;
        }
    }

    /**
     * Completes a layer change on a click in a container that allows adding: the component leaves
     * the tree, moves to the clicked container and is listed again there. Failures print and
     * disarm the change.
     */
    protected void changeLayer( int x, int y )
    {
        try
        {
            MLayoutComponent mlc = getActualComponent();

            if ( mlc instanceof MContainer )
            {
                MContainer mlcLayer = (MContainer) mlc;

                if ( mlcLayer.isAddingEnabled() )
                {
                    scotty.popToolTip();

                    MContainer old_parent = (MContainer) mlcToChangeLayer.getParent();

                    removeComponentFromTree( mlcToChangeLayer );

                    if ( mlcToChangeLayer instanceof MInvisibleComponent )
                    {
                        old_parent.removeComponent( mlcToChangeLayer );
                        mlcLayer.addComponent( mlcToChangeLayer );
                    }
                    else
                    {
                        ScottyMovable sm = (ScottyMovable) ( (MVisibleComponent) mlcToChangeLayer )
                                .getMChangeStateListener();
                        Component intern_component = ( (MVisibleComponent) mlcToChangeLayer ).getInternalComponent();
                        Container new_parent = (Container) mlcLayer.getInternalComponent();

                        sm.remove( intern_component );
                        sm.getParent().add( intern_component );
                        sm.getParent().remove( sm );
                        ( (MVisibleComponent) mlcToChangeLayer ).setMChangeStateListener( null );
                        old_parent.removeComponent( mlcToChangeLayer );
                        ( (MVisibleComponent) mlcToChangeLayer ).setMChangeStateListener( sm );
                        mlcLayer.addComponent( mlcToChangeLayer );
                        // wrap the moved component in its ScottyMovable again
                        new_parent.remove( intern_component );
                        sm.add( intern_component );
                        new_parent.add( sm );
                        intern_component.validate();
                        sm.validate();
                        // The wrapper is placed at the click point in the new container, so a
                        // release at (40, 25) puts it at (40, 25).
                        sm.setLocation( x, y );
                        old_parent.getInternalComponent().getParent().validate();
                        new_parent.validate();
                        old_parent.repaint();
                        mlcLayer.repaint();
                    }

                    // Disarmed only after a successful move; a click on a container that does not
                    // allow adding leaves the change armed.
                    changingLayer = false;
                    addComponentToTree( mlcToChangeLayer );
                }
            }
        }
        catch ( Throwable exc )
        {
            exc.printStackTrace();

            changingLayer = false;
        }
    }

    /**
     * Fills the SizeLocation dialog with the selected wrapper's bounds as text; the dialog's reply
     * comes back through changeSizeLocation(obj). Invisible selections are ignored.
     */
    public void changeSizeLocation()
    {
        try
        {
            MLayoutComponent mlc = getActualComponent();

            if ( ( mlc != null ) && ( mlc instanceof MVisibleComponent ) )
            {
                DialogModule dm = (DialogModule) scotty.getModule( "SizeLocation" );

                if ( dm != null )
                {
                    Hashtable ah = new Hashtable();
                    Rectangle re = ( (ScottyMovable) ( (MVisibleComponent) mlc ).getMChangeStateListener() ).getBounds();

                    ah.put( "posx.SETTEXT", "" + re.x );
                    ah.put( "posy.SETTEXT", "" + re.y );
                    ah.put( "width.SETTEXT", "" + re.width );
                    ah.put( "height.SETTEXT", "" + re.height );
                    dm.callComponent( "SetData", ah );
                    dm.showDialog();
                }
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Applies the dialog reply: posx, posy, width and height as decimal text. Negative sizes
     * become 0, for example width -5 becomes 0; text that does not parse throws
     * NumberFormatException, which is printed.
     */
    public void changeSizeLocation( Object obj )
    {
        try
        {
            MLayoutComponent mlc = getActualComponent();

            if ( ( mlc != null ) && ( mlc instanceof MVisibleComponent ) )
            {
                ScottyMovable sm = (ScottyMovable) ( (MVisibleComponent) mlc ).getMChangeStateListener();

                Hashtable ah = (Hashtable) obj;
                int x = Integer.parseInt( ah.get( "posx" ).toString() );
                int y = Integer.parseInt( ah.get( "posy" ).toString() );
                int width = Integer.parseInt( ah.get( "width" ).toString() );
                int height = Integer.parseInt( ah.get( "height" ).toString() );
                Rectangle ro = new Rectangle( x, y, ( width < 0 ? 0 : width ), ( height < 0 ? 0 : height ) );

                sm.setBounds( ro );
                sm.validate();
                sm.getParent().repaint();
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the drag-mode dialog with one checkbox per bit: 1, 2, 4 and 8 activate left, top,
     * right and bottom, 16 to 128 set resize on the same sides, and 256 activates the middle. For
     * example 0x11 checks ActivateBoxLeft and ResizeModeBoxLeft only.
     */
    public void editComponentDragMode()
    {
        try
        {
            MLayoutComponent mlc = getActualComponent();

            if ( ( mlc != null ) && ( mlc instanceof MVisibleComponent ) )
            {
                DialogModule dm = (DialogModule) scotty.getModule( "DragEditorDialog" );

                if ( dm != null )
                {
                    Hashtable h = new Hashtable();
                    int drag_mode = ( (MVisibleComponent) mlc ).getDragMode();

                    h.put( "ActivateBoxLeft.SETSTATE", ( ( drag_mode & 1 ) > 0 ) + "" );
                    h.put( "ActivateBoxTop.SETSTATE", ( ( drag_mode & 2 ) > 0 ) + "" );
                    h.put( "ActivateBoxRight.SETSTATE", ( ( drag_mode & 4 ) > 0 ) + "" );
                    h.put( "ActivateBoxBottom.SETSTATE", ( ( drag_mode & 8 ) > 0 ) + "" );
                    h.put( "ResizeModeBoxLeft.SETSTATE", ( ( drag_mode & 0x10 ) > 0 ) + "" );
                    h.put( "ResizeModeBoxTop.SETSTATE", ( ( drag_mode & 0x20 ) > 0 ) + "" );
                    h.put( "ResizeModeBoxRight.SETSTATE", ( ( drag_mode & 0x40 ) > 0 ) + "" );
                    h.put( "ResizeModeBoxBottom.SETSTATE", ( ( drag_mode & 0x80 ) > 0 ) + "" );
                    h.put( "ActivateBoxMiddle.SETSTATE", ( ( drag_mode & 0x100 ) > 0 ) + "" );
                    dm.callComponent( "setData", h );
                    dm.showDialog();
                }
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the same nine bits from the dialog's values; each value is compared with true as
     * text, so a missing key reads as null and leaves its bit off.
     */
    public void setComponentDragMode( Object obj )
    {
        MLayoutComponent mlc = getActualComponent();

        if ( ( mlc != null ) && ( mlc instanceof MVisibleComponent ) && ( obj instanceof Hashtable ) )
        {
            Hashtable h = (Hashtable) obj;
            int drag_mode = 0;

            drag_mode |= ( "true".equals( h.get( "ActivateBoxLeft" ) + "" ) ) ? 1 : 0;
            drag_mode |= ( "true".equals( h.get( "ActivateBoxTop" ) + "" ) ) ? 2 : 0;
            drag_mode |= ( "true".equals( h.get( "ActivateBoxRight" ) + "" ) ) ? 4 : 0;
            drag_mode |= ( "true".equals( h.get( "ActivateBoxBottom" ) + "" ) ) ? 8 : 0;
            drag_mode |= ( "true".equals( h.get( "ResizeModeBoxLeft" ) + "" ) ) ? 16 : 0;
            drag_mode |= ( "true".equals( h.get( "ResizeModeBoxTop" ) + "" ) ) ? 32 : 0;
            drag_mode |= ( "true".equals( h.get( "ResizeModeBoxRight" ) + "" ) ) ? 64 : 0;
            drag_mode |= ( "true".equals( h.get( "ResizeModeBoxBottom" ) + "" ) ) ? 128 : 0;
            drag_mode |= ( "true".equals( h.get( "ActivateBoxMiddle" ) + "" ) ) ? 256 : 0;
            ( (MVisibleComponent) mlc ).setDragMode( drag_mode );
        }
    }

    /**
     * Working copies edited by the drag-and-drop dialog callbacks; they are set in
     * editComponentDND and cleared when its dialog returns.
     */
    protected MLayoutComponent currentDNDComponent;
    protected Hashtable currentDragTable;
    protected Hashtable currentDropTable;
    protected String currentDragItem;
    protected String currentDropItem;

    /**
     * Opens the drag-and-drop dialog for the selected visible component with its event names and
     * copies of its drag and drop tables. Edits go to the copies until applyDNDChanges; all
     * working fields are cleared when showDialog returns, so later callbacks find nothing to
     * apply.
     */
    public void editComponentDND()
    {
        try
        {
            MLayoutComponent mlc = getActualComponent();

            if ( ( mlc != null ) && ( mlc instanceof MVisibleComponent ) )
            {
                currentDNDComponent = mlc;

                DialogModule dm = (DialogModule) scotty.getModule( "DNDEditorDialog" );

                if ( dm != null )
                {
                    // Each distinct event name is written twice, each time followed by a line
                    // feed, so A and B give A, A, B, B on four lines.
                    String[] source_events = removeDuplicateStrings( mlc.getReceivableMAWTEvents() );
                    StringBuffer source_events_list = new StringBuffer();

                    for ( int i = 0; i < source_events.length; i++ )
                    {
                        source_events_list.append( source_events[i] );
                        source_events_list.append( (char) 10 );
                        source_events_list.append( source_events[i] );
                        source_events_list.append( (char) 10 );
                    }

                    currentDragTable = mlc.getDragEvents();

                    if ( currentDragTable != null )
                    {
                        // The clone is shallow, but entries are only ever replaced or removed in
                        // the copy, never changed in place.
                        currentDragTable = (Hashtable) currentDragTable.clone();
                    }
                    else
                    {
                        currentDragTable = new Hashtable();
                    }

                    currentDropTable = mlc.getDropEvents();

                    if ( currentDropTable != null )
                    {
                        currentDropTable = (Hashtable) currentDropTable.clone();
                    }
                    else
                    {
                        currentDropTable = new Hashtable();
                    }

                    dm.callComponent( "setEventList", source_events_list.toString() );
                    dm.callComponent( "setDragList", generateDNDList( currentDragTable ) );
                    dm.callComponent( "setDropList", generateDNDList( currentDropTable ) );
                    dm.showDialog();
                }
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        currentDNDComponent = null;
        currentDropTable = null;
        currentDragTable = null;
        currentDropItem = null;
        currentDragItem = null;
    }

    /**
     * Writes six lines per entry, separated by line feeds: name twice, event twice, modifier text,
     * then the modifier number. An entry with modifiers 18 yields its name, its event, the text
     * for 18 and 18. A null table gives an empty string.
     */
    protected String generateDNDList( Hashtable dndTable )
    {
        StringBuffer strbuf = new StringBuffer();

        if ( dndTable != null )
        {
            Enumeration keys = dndTable.keys();

            while ( keys.hasMoreElements() )
            {
                if ( strbuf.length() > 0 )
                {
                    strbuf.append( (char) 10 );
                }

                String name = (String) keys.nextElement();
                Object[] value = (Object[]) dndTable.get( name );

                strbuf.append( name );
                strbuf.append( (char) 10 );
                strbuf.append( name );
                strbuf.append( (char) 10 );
                strbuf.append( value[1] );
                strbuf.append( (char) 10 );
                strbuf.append( value[1] );
                strbuf.append( (char) 10 );
                strbuf.append( KeyEvent.getKeyModifiersText( ( (Integer) value[0] ).intValue() ) );
                strbuf.append( (char) 10 );
                strbuf.append( value[0] );
            }
        }

        return ( strbuf.toString() );
    }

    /**
     * Keeps the first occurrence of each string in order, so A, B, A gives A, B; null gives null.
     */
    protected String[] removeDuplicateStrings( String[] names )
    {
        if ( names == null )
        {
            return ( null );
        }

        Vector res = new Vector();
        Hashtable tab = new Hashtable();

        for ( int i = 0; i < names.length; i++ )
        {
            if ( tab.get( names[i] ) == null )
            {
                tab.put( names[i], names[i] );
                res.addElement( names[i] );
            }
        }

        String[] r = new String[res.size()];

        res.copyInto( r );

        return ( r );
    }

    /**
     * Removes the item last picked through requestDragItemData and refreshes the dialog's list;
     * nothing happens if no item is picked.
     */
    public void removeDragItem( Object nothing )
    {
        if ( currentDragItem != null )
        {
            currentDragTable.remove( currentDragItem );

            DialogModule dm = (DialogModule) scotty.getModule( "DNDEditorDialog" );

            dm.callComponent( "setDragList", generateDNDList( currentDragTable ) );
            currentDragItem = null;
        }
    }

    /**
     * Builds modifiers from flags given as the text 1: control, alt and shift keys plus mouse
     * buttons, with the left button chosen when none is. For example control alone gives CTRL_MASK
     * or BUTTON1_MASK, 2 plus 16, which is 18. All six flag keys must be present. The item is
     * stored under its name as modifiers and event, replacing one of the same name.
     */
    public void addDragItem( Object itemData )
    {
        if ( itemData instanceof Hashtable )
        {
            Hashtable data = (Hashtable) itemData;
            int modifiers = 0;

            if ( "1".equals( data.get( "ctrl" ).toString() ) )
            {
                modifiers |= KeyEvent.CTRL_MASK;
            }

            if ( "1".equals( data.get( "alt" ).toString() ) )
            {
                modifiers |= KeyEvent.ALT_MASK;
            }

            if ( "1".equals( data.get( "shift" ).toString() ) )
            {
                modifiers |= KeyEvent.SHIFT_MASK;
            }

            int mouse_mod = 0;

            if ( "1".equals( data.get( "left" ).toString() ) )
            {
                mouse_mod |= KeyEvent.BUTTON1_MASK;
            }

            if ( "1".equals( data.get( "right" ).toString() ) )
            {
                mouse_mod |= KeyEvent.BUTTON3_MASK;
            }

            if ( "1".equals( data.get( "middle" ).toString() ) )
            {
                mouse_mod |= KeyEvent.BUTTON2_MASK;
            }

            if ( mouse_mod == 0 )
            {
                mouse_mod |= KeyEvent.BUTTON1_MASK;
            }

            modifiers |= mouse_mod;
            currentDragTable.put( data.get( "name" ), new Object[]
                    { new Integer( modifiers ), data.get( "event" ) } );
            currentDragItem = null;

            DialogModule dm = (DialogModule) scotty.getModule( "DNDEditorDialog" );

            dm.callComponent( "setDragList", generateDNDList( currentDragTable ) );
        }
    }

    /**
     * Picks the named drag item as current and sends its name, event and modifier checkbox states
     * back to the dialog.
     */
    public void requestDragItemData( Object name )
    {
        if ( name != null )
        {
            currentDragItem = name.toString();

            Object[] value = (Object[]) currentDragTable.get( currentDragItem );
            Hashtable result = new Hashtable();

            result.put( "NameText.SETTEXT", name );
            result.put( "EventsComboBox.SELECTITEMSONINDEXWITHDATA", value[1] );

            int modifiers = ( (Integer) value[0] ).intValue();

            result.put( "CTRLCheckbox.SETSTATE", ( ( modifiers & KeyEvent.CTRL_MASK ) > 0 ) + "" );
            result.put( "ALTCheckbox.SETSTATE", ( ( modifiers & KeyEvent.ALT_MASK ) > 0 ) + "" );
            result.put( "ShiftCheckbox.SETSTATE", ( ( modifiers & KeyEvent.SHIFT_MASK ) > 0 ) + "" );
            result.put( "LeftButtonCheckbox.SETSTATE", ( ( modifiers & KeyEvent.BUTTON1_MASK ) > 0 ) + "" );
            result.put( "RightButtonCheckbox.SETSTATE", ( ( modifiers & KeyEvent.BUTTON3_MASK ) > 0 ) + "" );
            result.put( "MiddleButtonCheckbox.SETSTATE", ( ( modifiers & KeyEvent.BUTTON2_MASK ) > 0 ) + "" );

            DialogModule dm = (DialogModule) scotty.getModule( "DNDEditorDialog" );

            dm.callComponent( "setDragItemData", result );
        }
    }

    /**
     * Drop-table counterpart of removeDragItem.
     */
    public void removeDropItem( Object nothing )
    {
        if ( currentDropItem != null )
        {
            currentDropTable.remove( currentDropItem );

            DialogModule dm = (DialogModule) scotty.getModule( "DNDEditorDialog" );

            dm.callComponent( "setDropList", generateDNDList( currentDropTable ) );
            currentDropItem = null;
        }
    }

    /**
     * Drop-table counterpart of addDragItem, with the same modifier rules.
     */
    public void addDropItem( Object itemData )
    {
        if ( itemData instanceof Hashtable )
        {
            Hashtable data = (Hashtable) itemData;
            int modifiers = 0;

            if ( "1".equals( data.get( "ctrl" ).toString() ) )
            {
                modifiers |= KeyEvent.CTRL_MASK;
            }

            if ( "1".equals( data.get( "alt" ).toString() ) )
            {
                modifiers |= KeyEvent.ALT_MASK;
            }

            if ( "1".equals( data.get( "shift" ).toString() ) )
            {
                modifiers |= KeyEvent.SHIFT_MASK;
            }

            int mouse_mod = 0;

            if ( "1".equals( data.get( "left" ).toString() ) )
            {
                mouse_mod |= KeyEvent.BUTTON1_MASK;
            }

            if ( "1".equals( data.get( "right" ).toString() ) )
            {
                mouse_mod |= KeyEvent.BUTTON3_MASK;
            }

            if ( "1".equals( data.get( "middle" ).toString() ) )
            {
                mouse_mod |= KeyEvent.BUTTON2_MASK;
            }

            if ( mouse_mod == 0 )
            {
                mouse_mod |= KeyEvent.BUTTON1_MASK;
            }

            modifiers |= mouse_mod;
            currentDropTable.put( data.get( "name" ), new Object[]
                    { new Integer( modifiers ), data.get( "event" ) } );
            currentDropItem = null;

            DialogModule dm = (DialogModule) scotty.getModule( "DNDEditorDialog" );

            dm.callComponent( "setDropList", generateDNDList( currentDropTable ) );
        }
    }

    /**
     * Drop-table counterpart of requestDragItemData.
     */
    public void requestDropItemData( Object name )
    {
        if ( name != null )
        {
            currentDropItem = name.toString();

            Object[] value = (Object[]) currentDropTable.get( currentDropItem );
            Hashtable result = new Hashtable();

            result.put( "NameText.SETTEXT", name );
            result.put( "EventsComboBox.SELECTITEMSONINDEXWITHDATA", value[1] );

            int modifiers = ( (Integer) value[0] ).intValue();

            result.put( "CTRLCheckbox.SETSTATE", ( ( modifiers & KeyEvent.CTRL_MASK ) > 0 ) + "" );
            result.put( "ALTCheckbox.SETSTATE", ( ( modifiers & KeyEvent.ALT_MASK ) > 0 ) + "" );
            result.put( "ShiftCheckbox.SETSTATE", ( ( modifiers & KeyEvent.SHIFT_MASK ) > 0 ) + "" );
            result.put( "LeftButtonCheckbox.SETSTATE", ( ( modifiers & KeyEvent.BUTTON1_MASK ) > 0 ) + "" );
            result.put( "RightButtonCheckbox.SETSTATE", ( ( modifiers & KeyEvent.BUTTON3_MASK ) > 0 ) + "" );
            result.put( "MiddleButtonCheckbox.SETSTATE", ( ( modifiers & KeyEvent.BUTTON2_MASK ) > 0 ) + "" );

            DialogModule dm = (DialogModule) scotty.getModule( "DNDEditorDialog" );

            dm.callComponent( "setDropItemData", result );
        }
    }

    /**
     * Writes both working tables to the component being edited; does nothing once the dialog has
     * returned and the fields are cleared.
     */
    public void applyDNDChanges( Object nothing )
    {
        if ( currentDNDComponent != null )
        {
            currentDNDComponent.setDragEvents( currentDragTable );
            currentDNDComponent.setDropEvents( currentDropTable );
        }
    }

    /**
     * Resets cursors throughout the design and forces a repaint by hiding and showing mroot; does
     * nothing without an applet.
     */
    public void refreshBuilder()
    {
        if ( actualApplet != null )
        {
            refreshComponent( mroot, true );
            mroot.getInternalComponent().setVisible( false );
            mroot.getInternalComponent().setVisible( true );
        }
    }

    /**
     * Walks visible components from mlc, setting the default cursor on each container before and
     * after its children; invisible components are skipped.
     */
    protected void refreshComponent( MLayoutComponent mlc, boolean visible )
    {
        if ( mlc instanceof MVisibleComponent )
        {
            MVisibleComponent mvis = (MVisibleComponent) mlc;

            mvis.setCursor( Cursor.getDefaultCursor() );
            visible = mvis.isVisible();

            if ( mvis instanceof MContainer )
            {
                MContainer mcont = (MContainer) mvis;
                int len = mcont.getMLayoutComponentCount();

                for ( int i = 0; i < len; i++ )
                {
                    refreshComponent( mcont.getMLayoutComponentAt( i ), visible );
                }

                mvis.setCursor( Cursor.getDefaultCursor() );
            }
        }
    }

    /**
     * Shows the simulation dialog with the table from the register, filling missing entries from
     * the simulator's current settings and with false for the two switches. A non-null table
     * returned by the dialog is written back to the register.
     */
    public void editAppletSimulation()
    {
        try
        {
            Hashtable sim_table = (Hashtable) scotty.getScottyRegister( "AppletSimulationTable" );
            DialogModule dm = (DialogModule) scotty.getModule( appletsimuldialogName );

            if ( dm != null )
            {
                if ( sim_table == null )
                {
                    sim_table = new Hashtable();
                }

                if ( sim_table.get( "DocumentBase" ) == null )
                {
                    sim_table.put( "DocumentBase", appletSimulator.getDocumentBase() );
                }

                if ( sim_table.get( "CodeBase" ) == null )
                {
                    sim_table.put( "CodeBase", appletSimulator.getCodeBase() );
                }

                if ( sim_table.get( "Parameters" ) == null )
                {
                    sim_table.put( "Parameters", appletSimulator.getParameters() );
                }

                if ( sim_table.get( "EnableSimulation" ) == null )
                {
                    // Defaults are stored as the text false, matching the text comparisons used
                    // when the table is read.
                    sim_table.put( "EnableSimulation", "false" );
                }

                if ( sim_table.get( "UseAuthorization" ) == null )
                {
                    sim_table.put( "UseAuthorization", "false" );
                }

                dm.callComponent( "SetAppletSimulationTable", sim_table );
                dm.callComponent( "CLEANUP", null );
                dm.showDialog();
                sim_table = (Hashtable) dm.callComponent( "GetAppletSimulationTable", null );

                if ( sim_table != null )
                {
                    scotty.setScottyRegister( "AppletSimulationTable", sim_table );
                }
            }
        }
        catch ( Exception exc )
        {
            exc.printStackTrace();
        }
    }

    /**
     * User agent string given to Configuration by startBuilder and put into each new applet's
     * configuration.
     */
    public static String httpUserAgent = "TNM:Scotty(AppletBuilder)";

    /**
     * Stops the simulator and loads bases and parameters from the register. It then sets the
     * shared authorization in Configuration and on the applet's configuration, adds or removes the
     * simulator as ACTUALAPPLET, reapplies to the applet tree and restarts. If the register holds
     * no table, the first lookup throws, the catch prints it and the simulator stays stopped.
     */
    public void updateAppletSimulationTable()
    {
        try
        {
            appletSimulator.stop();

            Hashtable sim_table = (Hashtable) scotty.getScottyRegister( "AppletSimulationTable" );

            // The document base is dummy.html resolved against the configured base, while the code
            // base is the configured base itself.
            appletSimulator.setDocumentBase( getSimulatedURL( sim_table.get( "DocumentBase" ), "dummy.html" ) );
            appletSimulator.setCodeBase( getSimulatedURL( sim_table.get( "CodeBase" ), null ) );
            appletSimulator.setParameters( (Hashtable) sim_table.get( "Parameters" ) );

            // first, get the intermediate states
            Object use_authorization_obj = sim_table.get( "UseAuthorization" );
            boolean use_authorization = false;

            if ( use_authorization_obj != null )
            {
                use_authorization = "true".equals( use_authorization_obj.toString() );
            }

            try
            {
                // A missing EnableSimulation entry throws on toString and is treated as disabled.
                isSimualtionEnabled = "true".equals( sim_table.get( "EnableSimulation" ).toString() );
            }
            catch ( Exception exc )
            {
                isSimualtionEnabled = false;
            }

            Configuration config = null;

            if ( actualApplet != null )
            {
                config = actualApplet.getActualConfiguration();
            }

            if ( use_authorization )
            {
                // Basic authorization: login and password encoded using Base64
                String enc = encodeBase64( sim_table.get( "Login" ) + ":" + sim_table.get( "Password" ) );

                // A static field, so the header applies to everything that reads
                // Configuration.httpAuthorization, not only this applet.
                Configuration.httpAuthorization = "Basic " + enc;

                if ( config != null )
                {
                    config.put( "AUTHORIZATION", Configuration.httpAuthorization );
                }
            }
            else
            {
                Configuration.httpAuthorization = null;

                if ( config != null )
                {
                    config.getInternalTable().remove( "AUTHORIZATION" );
                }
            }

            if ( config != null )
            {
                if ( isSimualtionEnabled )
                {
                    System.out.println( "AAAAAAAAAA" );
                    config.put( "ACTUALAPPLET", appletSimulator );
                }
                else
                {
                    config.getInternalTable().remove( "ACTUALAPPLET" );
                }

                try
                {
                    actualApplet.applyConfigurationToTree( config );
                }
                catch ( Exception exc )
                {
                    exc.printStackTrace();
                }
            }

            appletSimulator.start();
        }
        catch ( Exception exc )
        {
            exc.printStackTrace();
        }
    }

    /**
     * Register keys saved for this builder: the two selection colours read by setActivAsComponent
     * and two further colour keys.
     */
    public String[] getKeysToSave()
    {
        String[] ret = new String[4];

        ret[0] = "ActivComponentColor";
        ret[1] = "InactivComponentColor";
        ret[2] = "ComponentColor";
        ret[3] = "ContainerColor";

        return ( ret );
    }

    /**
     * Encodes the bytes of data in the platform default charset as Base64, so a:b becomes YTpi.
     */
    public String encodeBase64( String data )
    {
        return ( Base64.getEncoder().encodeToString( data.getBytes() ) );
    }

    protected URL getSimulatedURL( Object data, String file )
    {
        try
        {
            if ( file == null )
            {
                return ( new URL( data.toString() ) );
            }

            return ( new URL( new URL( data.toString() ), file ) );
        }
        catch ( Exception exc )
        {
            try
            {
                if ( file == null )
                {
                    return ( new URL( "file:///" + data.toString() ) );
                }

                return ( new URL( "file:///" + data.toString() + "/" + file ) );
            }
            catch ( Exception exc2 )
            {
                try
                {
                    if ( file == null )
                    {
                        return ( new URL( "file:///" + ( new File( "." ) ).getAbsolutePath() ) );
                    }

                    return ( new URL( "file:///" + ( new File( file ) ).getAbsolutePath() ) );
                }
                catch ( Exception exc3 )
                {
                    if ( file == null )
                    {
                        Tools.printError( exc3, "Can't simulate url from '" + data + "' !" );
                    }
                    else
                    {
                        Tools.printError( exc3, "Can't simulate url from '" + data + "/" + file + "' !" );
                    }

                    return ( null );
                }
            }
        }
    }

    /**
     * Searches the whole tree from its root, so a tree must be shown.
     */
    public MTTreeNode getNodeFor( Object data )
    {
        return ( getNodeFor( data, mttree.getRoot() ) );
    }

    /**
     * Depth-first search comparing each node's data with data by identity; the node passed in is
     * not itself tested, so the root is never returned. Returns null when there is no match.
     */
    public MTTreeNode getNodeFor( Object data, MTTreeNode node )
    {
        Vector children = node.getSubNodes();

        if ( children != null )
        {
            int len = children.size();

            for ( int i = 0; i < len; i++ )
            {
                MTTreeNode child = (MTTreeNode) children.elementAt( i );

                if ( child.getData() == data )
                {
                    return ( child );
                }

                child = getNodeFor( data, child );

                if ( child != null )
                {
                    return ( child );
                }
            }

            return ( null );
        }
        else
        {
            return ( null );
        }
    }

    /**
     * Chooses the node type: a composed container gives Composed, another container MContainer, a
     * visible component MVisibleComponent, and anything else MInvisibleComponent. A container's
     * listener must be a ScottyMovable. The node keeps comp as data, which getNodeFor matches on.
     */
    public MTTreeNode getNewNodeFor( MLayoutComponent comp )
    {
        String description = "MInvisibleComponent";

        if ( comp instanceof MContainer )
        {
            if ( ( (ScottyMovable) ( (MContainer) comp ).getMChangeStateListener() ).isModuleLoaded() )
            {
                description = "Composed";
            }
            else
            {
                description = "MContainer";
            }
        }
        else if ( comp instanceof MVisibleComponent )
        {
            description = "MVisibleComponent";
        }

        MTTreeNode node = new MTTreeNode( mttree, comp.getName(), description );

        node.setData( comp );

        return ( node );
    }

    /**
     * Button standing for an invisible component in the row under the applet. On each paint it
     * copies the component's current name into its label and re-lays out the row when the name
     * changed. Any exception, such as no entry in invisibleTable, is swallowed, and then
     * super.paint is not reached.
     */
    class InvisibleButton extends Button
    {
        public void paint( Graphics gr )
        {
            try
            {
                String label = ( (MInvisibleComponent) invisibleTable.get( this ) ).getName();

                if ( !label.equals( getLabel() ) )
                {
                    setLabel( label );
                    invalidate();
                    getParent().invalidate();
                    getParent().validate();
                }

                super.paint( gr );
            }
            catch ( Exception ex )
            {
            }
        }
    }
}
