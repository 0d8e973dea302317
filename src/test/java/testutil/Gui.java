package testutil;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import gui.AIV_GUI;

/** Helpers the window tests share to drive a window as a user does and to read what the stand-ins print. */
public class Gui {

	/** AIV_GUI's console takes stdout, as the windows' mains show it; the stand-in's lines are read from a copy in out. */
	public static void captureStdout(StringBuffer out) {
		AIV_GUI.consolle.getTitle();
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.append((char) b);
				console.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				out.append(new String(b, off, len));
				console.write(b, off, len);
			}
		}, true));
	}

	/** Until System.setSecurityManager(null), an exit throws SecurityException("exit " + status) instead. */
	public static void trapExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
	}

	/** c and all components in it, menus' items too, added to list. */
	public static List<Component> all(Component c, List<Component> list) {
		list.add(c);
		if (c instanceof JMenu)
			for (Component m : ((JMenu) c).getMenuComponents())
				all(m, list);
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				all(k, list);
		return list;
	}

	/** Presses the mouse on c and releases it a little further on, so no click follows; call it on the event thread. */
	public static void press(Component c) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 3, 3, 1, false));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 7, 5, 1, false));
	}

	/** Presses the mouse on the tree's leaf of this name under the group of this name. */
	public static void pressLeaf(JTree tree, String group, String leaf) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			TreeNode root = (TreeNode) tree.getModel().getRoot();
			for (int g = 0; g < root.getChildCount(); g++)
				for (int l = 0; l < root.getChildAt(g).getChildCount(); l++) {
					DefaultMutableTreeNode n = (DefaultMutableTreeNode) root.getChildAt(g).getChildAt(l);
					if (group.equals(root.getChildAt(g).toString()) && leaf.equals(n.toString())) {
						TreePath path = new TreePath(n.getPath());
						tree.makeVisible(path);
						tree.scrollPathToVisible(path);
						java.awt.Rectangle r = tree.getPathBounds(path);
						tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
								r.x + 2, r.y + r.height / 2, 1, false));
						return;
					}
				}
			throw new AssertionError("no leaf " + group + "/" + leaf);
		});
	}
}
