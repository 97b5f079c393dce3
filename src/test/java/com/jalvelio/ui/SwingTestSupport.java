package com.jalvelio.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * What the UI tests share: work on the event thread, a look-up in a component tree, and waiting.
 */
public final class SwingTestSupport {

    private SwingTestSupport() {
    }

    /**
     * Runs the query on the event thread and waits for it. Any exception the query throws is
     * rethrown on the caller's thread. Calling this from the event thread itself fails, because
     * invokeAndWait does not allow that.
     */
    public static <T> T onEdt(Callable<T> query) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(query.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /**
     * The first component of the type below the container that matches.
     */
    public static <T extends Component> T find(Container container, Class<T> type, Predicate<? super T> matches) {
        // Depth first, in component order. A matching container is returned before its children
        // are searched. Null if nothing matches; callers run this on the event thread.
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && matches.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A button or label showing the text.
     */
    public static Predicate<Component> withText(String text) {
        // Components other than buttons and labels yield null, which never equals the text. The
        // text itself must not be null.
        return component -> text.equals(component instanceof AbstractButton ? ((AbstractButton) component).getText()
                : component instanceof JLabel ? ((JLabel) component).getText() : null);
    }

    /**
     * Clicks the button below the container that shows the text, on the event thread.
     */
    public static void click(Container container, String text) throws Exception {
        // If no such button exists, the NullPointerException reaches the caller wrapped by
        // invokeAndWait.
        SwingUtilities.invokeAndWait(() -> find(container, AbstractButton.class, withText(text)).doClick());
    }

    /**
     * Waits up to the given seconds for the condition.
     */
    public static void await(Callable<Boolean> condition, int seconds) throws Exception {
        // Polls every 100 ms, so 25 seconds means up to 250 checks. The final assertion calls the
        // condition once more, so the condition must be safe to evaluate again.
        for (int i = 0; i < seconds * 10 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    /**
     * The dialog with the title once it shows, waiting up to the given seconds.
     */
    public static JDialog showingDialog(String title, int seconds) throws Exception {
        AtomicReference<JDialog> shown = new AtomicReference<>();
        await(() -> {
            // The window list is read on the event thread. The first showing dialog with the title
            // wins.
            SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows())
                    .filter(w -> w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                    .findFirst().ifPresent(w -> shown.set((JDialog) w)));
            return shown.get() != null;
        }, seconds);
        return shown.get();
    }
}
