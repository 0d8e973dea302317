package oc.client;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.swing.JButton;

/**
 * A round button: the face and the border are drawn as a circle (an ellipse in a non square
 * area), and only a click inside it counts.
 */
public class CreateRoundButton extends JButton {

	private static final long serialVersionUID = 1L;

	public CreateRoundButton(String label) {
		super(label);
		setContentAreaFilled(false);
		setFocusPainted(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getModel().isArmed() ? getBackground().darker() : getBackground());
		g.fillOval(0, 0, getWidth() - 1, getHeight() - 1);
		super.paintComponent(g);
	}

	@Override
	protected void paintBorder(Graphics g) {
		g.setColor(getForeground());
		g.drawOval(0, 0, getWidth() - 1, getHeight() - 1);
	}

	@Override
	public boolean contains(int x, int y) {
		Shape shape = new Ellipse2D.Float(0, 0, getWidth(), getHeight());
		return shape.contains(x, y);
	}
}
