package pelterel.util;

import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ExpandBar;

/**
 * Relayouts the parent of an expand bar until the bar's height has changed, for about a second
 * at most, after an item was expanded or collapsed.
 */
public class ExpandBarFixListener implements ExpandListener {
    private ExpandBar bar;

    public ExpandBarFixListener(ExpandBar bar) {
      this.bar = bar;
    }

    /**
     * The polling runs off the UI thread so that waiting for the size change does not block the
     * event loop; all widget access goes through syncExec.
     */
    private void resize(ExpandEvent event, final boolean expand) {
      final Display display = Display.getCurrent();
      Thread t = new Thread(new Runnable() {
        public void run() {
          // One-element arrays let the anonymous runnables write values that the outer loop reads.
          final int orgSize[] = new int[1];
          final int currentSize[] = new int[1];
          final Object lock = new Object();
          if (display.isDisposed()) {
            return;
          }
          if (bar.isDisposed()) {
            return;
          }
          display.syncExec(new Runnable() {
            public void run() {
              if (bar.isDisposed() || bar.getParent().isDisposed()) {
                return;
              }
              synchronized (lock) {
                orgSize[0] = bar.getSize().y;
                currentSize[0] = orgSize[0];
              }
            }
          });

          // This loop ends once the bar's height differs from the height taken at the start, the
          // display or bar is disposed, or after about a second of relayouts, pausing between them,
          // when the height never changes.
          for (int tries = 0; tries < 100; tries++) {
            if (currentSize[0] != orgSize[0]) {
              break;
            }

            if (display.isDisposed()) {
              return;
            }
            if (bar.isDisposed()) {
              return;
            }

            display.syncExec(new Runnable() {
              public void run() {
                synchronized (lock) {
                  if (bar.isDisposed() || bar.getParent().isDisposed()) {
                    return;
                  }
                  currentSize[0] = bar.getSize().y;
                  if (currentSize[0] != orgSize[0]) {
                    return;
                  }
                  // Passing true relayouts the parent with flushed caches, so the new item height
                  // is taken into account.
                  bar.getParent().layout(true);
                }
              }
            });
            try {
              Thread.sleep(10);
            } catch (InterruptedException e) {
              return;
            }
          }
        }
      });
      t.start();
    }

    public void itemCollapsed(ExpandEvent event) {
      resize(event, false);
    }

    public void itemExpanded(ExpandEvent event) {
      resize(event, true);
    }
  }
