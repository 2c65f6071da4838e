/*
 * Static helpers for Swing screens. They run work on the event thread, insert styled text, build a
 * shared cut/copy/paste/select-all popup menu and enable whole component trees. They also set
 * scroll speeds, find screens and child components, and attach one change callback to several
 * kinds of input. The class keeps no state, and each method works only on its arguments. showError
 * both shows a dialog and logs through Log.
 */
package text2barcode.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.lang.reflect.Array;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.TextAction;

import juno.util.Strings;

public final class SwingUtil {

	private SwingUtil() {
	}

	/**
	 * Runs the work on the Swing event thread and waits for its result, from any thread (a modal
	 * dialog asked for by a print or server thread).
	 */
	public static <T> T callOnEdt(java.util.concurrent.Callable<T> work) throws Exception {
		// invokeAndWait throws when called on the event thread itself, so here the work runs
		// directly and any exception it throws comes out unchanged.
		if (SwingUtilities.isEventDispatchThread()) {
			return work.call();
		}
		java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(work);
		// FutureTask catches the work's exception while it runs, so invokeAndWait returns
		// normally. task.get then rethrows that exception wrapped in an ExecutionException.
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	public static void setTextHtml(JLabel lbl, String text) {
		// The html wrapper makes JLabel render the text as HTML. The text is not escaped, so a '<'
		// inside it is read as markup.
		lbl.setText(Strings.concat("<html>", text, "</html>"));
	}

	/**
	 * Colour, the "Lucida Console" family and justified alignment are applied to the inserted run
	 * only. A position outside 0..length raises BadLocationException, which is only printed, and
	 * the document stays unchanged.
	 */
	public static void appendToPane(JTextPane tp, String msg, Color c, int position) {
		StyleContext sc = StyleContext.getDefaultStyleContext();
		AttributeSet aset = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, c);
		aset = sc.addAttribute(aset, StyleConstants.FontFamily, "Lucida Console");
		aset = sc.addAttribute(aset, StyleConstants.Alignment, StyleConstants.ALIGN_JUSTIFIED);
		try {
			StyledDocument doc = tp.getStyledDocument();
			doc.insertString(position, msg, aset);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	public static void appendToPane(JTextPane tp, String msg, Color c) {
		// Inserting at the current length appends to the end. For example, with 12 characters
		// already in the document, msg starts at offset 12.
		appendToPane(tp, msg, c, tp.getStyledDocument().getLength());
	}

	/**
	 * Each call builds a new menu. The DefaultEditorKit actions and SelectAll are TextActions:
	 * they act on the focused text component, not on the component the menu was opened from.
	 */
	public static JPopupMenu popupRightClick() {
		JPopupMenu menu = new JPopupMenu();
		{
			Action cut = new DefaultEditorKit.CutAction();
			cut.putValue(Action.NAME, "Cut");
			cut.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control X"));
			menu.add(cut);
		}
		{
			Action copy = new DefaultEditorKit.CopyAction();
			copy.putValue(Action.NAME, "Copy");
			copy.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control C"));
			menu.add(copy);
		}
		{
			Action paste = new DefaultEditorKit.PasteAction();
			paste.putValue(Action.NAME, "Paste");
			paste.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control V"));
			menu.add(paste);
		}
		{
			Action selectAll = new SelectAll();
			menu.add(selectAll);
		}
		return menu;
	}

	public static void rightClick(JComponent... components) {
		// One menu instance is shared by every component passed in. This works because its actions
		// find their target through focus.
		JPopupMenu menu = popupRightClick();
		for (JComponent component : components) {
			component.setComponentPopupMenu(menu);
		}
	}

	public static void commitEdit(JSpinner... spinners) {
		for (JSpinner spinner : spinners) {
			try {
				// commitEdit parses the editor's text into the model. If the text does not parse,
				// the exception is swallowed, that spinner keeps its previous value, and the loop
				// goes on to the next spinner.
				spinner.commitEdit();
			} catch (Exception e) {
			}
		}
	}

	public static void showError(Component v, Exception e) {
		String msg = e.getMessage();
		// A null or empty message falls back to the exception's canonical class name. The dialog
		// is modal, so Log.e runs only after the user closes it.
		if (Strings.isEmpty(msg)) {
			JOptionPane.showMessageDialog(v, e.getClass().getCanonicalName(), "Error", JOptionPane.ERROR_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(v, msg, "Error", JOptionPane.ERROR_MESSAGE);
		}
		Log.e(e);
	}

	public static void copyToClipboard(String str) {
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		StringSelection ss = new StringSelection(str);
		cb.setContents(ss, ss);
	}

	/**
	 * Vertical and horizontal bars get the same unit and block increments.
	 */
	public static void adjustSpeedScroll_(JScrollPane scrollPane, int velocidadUnitaria, int velocidadBloque) {
		JScrollBar barraVertical = scrollPane.getVerticalScrollBar();
		barraVertical.setUnitIncrement(velocidadUnitaria);
		barraVertical.setBlockIncrement(velocidadBloque);
		JScrollBar barraHorizontal = scrollPane.getHorizontalScrollBar();
		barraHorizontal.setUnitIncrement(velocidadUnitaria);
		barraHorizontal.setBlockIncrement(velocidadBloque);
	}

	public static void adjustSpeedScroll(JScrollPane scrollPane) {
		// Sets 20 per arrow or wheel step and 200 per page step, on both bars.
		SwingUtil.adjustSpeedScroll_(scrollPane, 20, 200);
	}

	public static void frameFocus(JFrame frame) {
		frame.setVisible(true);
		// Restaura el frame si está minimizado
		int state = frame.getExtendedState();
		// Only the ICONIFIED bit is cleared, so a maximized frame comes back maximized. For
		// example, MAXIMIZED_BOTH|ICONIFIED (6|1 = 7) becomes 6.
		state &= ~JFrame.ICONIFIED;
		// The frame is then briefly set always-on-top, brought to the front and given focus.
		// Always-on-top is cleared afterwards so the frame does not stay above other windows.
		frame.setExtendedState(state);
		// siempre visible
		frame.setAlwaysOnTop(true);
		// mueve el frame al frente
		frame.toFront();
		// pide el foco
		frame.requestFocus();
		// deshabilitamos de 'siempre visible'
		frame.setAlwaysOnTop(false);
	}

	public static GraphicsDevice getScreenDevice(Window window) {
		// Obtenemos la pantalla actual que se encuentra ocupando el frame
		GraphicsDevice currentGraphicsDevice = window.getGraphicsConfiguration().getDevice();
		// Obtenemos todas las pantallas del ambiente local
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// The window's own device is looked up among all local screens. If no equal entry exists,
		// the window's device itself is returned.
		GraphicsDevice[] allDevices = ge.getScreenDevices();
		// Buscamos la correspondiente pantalla que ocupa la ventana
		for (int i = 0; i < allDevices.length; i++) {
			if (allDevices[i].equals(currentGraphicsDevice)) {
				return allDevices[i];
			}
		}
		return currentGraphicsDevice;
	}

	public static void setContainerEnable(Component container, boolean enable) {
		container.setEnabled(enable);
		// The cast requires every component in the tree to be a Container. Every JComponent is
		// one; a plain AWT component that is not would throw ClassCastException.
		Component[] components = ((Container) container).getComponents();
		for (Component component : components) {
			setContainerEnable(component, enable);
		}
	}

	public static void setComponentEnabled(boolean enabled, JComponent... components) {
		for (JComponent component : components) {
			component.setEnabled(enabled);
		}
	}

	public static void setScrollSpeed(JScrollPane scrollPane, int scrollSpeed) {
		if (scrollPane != null) {
			scrollPane.getVerticalScrollBar().setUnitIncrement(scrollSpeed);
			// Only the vertical bar is changed, and the block step is five unit steps: for
			// example, 16 gives 80. A null pane is ignored.
			scrollPane.getVerticalScrollBar().setBlockIncrement(scrollSpeed * 5);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] getComponents(Container container, Class<T> clazz) {
		Component[] components = container.getComponents();
		// The array is created with clazz as its runtime type, so the JVM checks each store. A
		// child that is not a clazz instance throws ArrayStoreException even though the cast
		// itself is unchecked.
		T[] result = (T[]) Array.newInstance(clazz, components.length);
		for (int i = 0; i < components.length; i++) {
			result[i] = (T) components[i];
		}
		return result;
	}

	/**
	 * Children are tested in child order and the first hit wins. Right and bottom edges are
	 * inclusive: a child at x = 10 with width 50 matches p.x from 10 to 60, so on a shared edge
	 * the earlier child wins. Recursion only enters JPanels, with p converted to the panel's
	 * coordinates. If no child of that panel matches, the result is null rather than the panel.
	 */
	public static Component findComponentByPoint(Container container, Point p, boolean recursive) {
		for (int i = 0; i < container.getComponentCount(); i++) {
			Component it = container.getComponent(i);
			int x1 = it.getX();
			int x2 = it.getX() + it.getWidth();
			int y1 = it.getY();
			int y2 = it.getY() + it.getHeight();
			if (p.x >= x1 && p.x <= x2 && p.y >= y1 && p.y <= y2) {
				if (recursive && it instanceof JPanel panel) {
					Point contextPoint = SwingUtilities.convertPoint(container, p, panel);
					return findComponentByPoint(panel, contextPoint, recursive);
				} else {
					return it;
				}
			}
		}
		return null;
	}

	/**
	 * Select-all entry for the popup menu. It is labelled "Select All" and shows control S as its
	 * accelerator.
	 */
	public static class SelectAll extends TextAction {

		public SelectAll() {
			super("Select All");
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control S"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// getFocusedComponent returns the focused text component or, failing that, the last
			// focused one. At least one text component must have had focus before this runs.
			JTextComponent component = getFocusedComponent();
			component.selectAll();
			component.requestFocusInWindow();
		}

	}

	/**
	 * Callback taking no arguments; addChangeListener calls it when an input changes.
	 */
	public abstract interface OnChange {
		public abstract void onChange();
	}

	/**
	 * Text fields fire on Enter (action event), spinners on any value change, and check boxes and
	 * radio buttons when clicked. Other component types are ignored. Each call adds another
	 * listener, so registering twice runs the callback twice.
	 */
	public static void addChangeListener(JComponent component, OnChange callback) {
		if (component instanceof JTextField) {
			((JTextField) component).addActionListener((e) -> {
				callback.onChange();
			});
		} else if (component instanceof JSpinner) {
			((JSpinner) component).addChangeListener((e) -> {
				callback.onChange();
			});
		} else if (component instanceof JCheckBox) {
			((JCheckBox) component).addActionListener((e) -> {
				callback.onChange();
			});
		} else if (component instanceof JRadioButton) {
			((JRadioButton) component).addActionListener((e) -> {
				callback.onChange();
			});
		}
	}

}
