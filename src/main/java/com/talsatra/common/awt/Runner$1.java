/*
 * Plays a timed script for its Runner. Each work() call sleeps for the delay stored at the current
 * array slot, then sends the next slot's string through react as an MAWTEvent.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.MDaemon;

final class Runner$1 extends MDaemon {
	private final Runner owner;
	public void work() {
		try {
			Thread.currentThread();
			// Delay slots hold milliseconds as text. A non-numeric entry throws, and the catch
			// prints it.
			Thread.sleep(Long.parseLong(Runner.access$0(this.owner)[Runner.access$1(this.owner)]));
			Runner.access$2(this.owner, Runner.access$1(this.owner) + 1);
			this.owner.react(new MAWTEvent(this.owner.THIS, null, Runner.access$0(this.owner)[Runner.access$1(this.owner)], null));
			Runner.access$2(this.owner, Runner.access$1(this.owner) + 1);
			if (Runner.access$1(this.owner) < Runner.access$0(this.owner).length)
				return;
			// When access$3 is true, the script restarts from slot 0 instead of stopping the
			// daemon.
			if (Runner.access$3(this.owner)) {
				Runner.access$2(this.owner, 0);
				return;
			}
			stopDirect();
			Runner.access$5(this.owner.THIS, null);
			Runner.access$2(this.owner, 0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	Runner$1(Runner runner) {
		this.owner = runner;
	}
}
