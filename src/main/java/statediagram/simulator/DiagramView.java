/*
 * Swing component that shows a rendered state-diagram image inside a scroll pane. A popup menu
 * copies the image or the DOT text to the clipboard, or asks the layout controller for a top-down
 * or left-to-right layout; the DOT entry is added only in developer mode. A left click inside a
 * state's rectangle selects that state on the controller. The rectangles come separately through
 * setStates and are compared with click positions as they stand, so they must be in the image's
 * pixel coordinates.
 */
package statediagram.simulator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import codegen.CodegenConfig;
import statediagram.gui.LayoutController;
import statediagram.simulator.json.StateWithCoordinates;

public class DiagramView extends JComponent implements ActionListener {

	private static final long serialVersionUID = 1L;

	private BufferedImage image;
	/**
	 * setImage sets both fields to the same image; resetImage restores the displayed one from this
	 * copy.
	 */
	private BufferedImage sourceImage;
	private final JScrollPane scrollPane;	
	private final LayoutController controller;
	private final JPopupMenu popupMenu;
	private final JMenuItem copyItem;
	private final JMenuItem topDownItem;
	private final JMenuItem leftRightItem;	
	private final JMenuItem copyDotItem;	
	private List<StateWithCoordinates> states = new ArrayList<StateWithCoordinates>();

	public DiagramView(JScrollPane scrollPane, LayoutController controller) {
		this.scrollPane = scrollPane;
		this.controller = controller;

		popupMenu = new JPopupMenu();
		copyItem = new JMenuItem("Copy image to clipboard");
		copyItem.setActionCommand("Copy");
		copyItem.addActionListener(this);
		
		topDownItem = new JMenuItem("Set top to down layout");
		topDownItem.setActionCommand("TOP_DOWN_LAYOUT");
		topDownItem.addActionListener(this);
		
		leftRightItem = new JMenuItem("Set left to right layout");
		leftRightItem.setActionCommand("LEFT_RIGHT_LAYOUT");
		leftRightItem.addActionListener(this);
		
		copyDotItem = new JMenuItem("Copy DOT text");
		copyDotItem.setActionCommand("COPY_DOT_TEXT");
		copyDotItem.addActionListener(this);
		popupMenu.add(copyItem);
		popupMenu.add(topDownItem);
		popupMenu.add(leftRightItem);
		if (CodegenConfig.getInstance().isDeveloperMode()) {
			popupMenu.add(copyDotItem);
		}
		addMouseListener(new ClickHandler());
	}

	/**
	 * Removes child components and shows the last image again; setImage must have been called
	 * before, because setImage reads the image size.
	 */
	public void resetImage() {
		removeAll();
		setImage(sourceImage);
	}
	
	/**
	 * Keeps the given list itself, so clearStates later empties the caller's list as well.
	 */
	public void setStates(List<StateWithCoordinates> states) {
		this.states = states;
	}

	public List<StateWithCoordinates> getStates() {
		return states;
	}
	
	public void clearStates() {
		states.clear();
	}

	/**
	 * The preferred size follows the image so the scroll pane can scroll over it; the image must
	 * not be null because its size is read.
	 */
	public void setImage(BufferedImage i) {
		sourceImage = i;
		image = sourceImage;
		setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
		scrollPane.updateUI();
		repaint();
		invalidate();
	}

	/**
	 * Width and height report the image size rather than the component bounds, so an image must be
	 * set before layout asks for them.
	 */
	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	/**
	 * Nothing is drawn until an image is set; the image is drawn unscaled at the top-left corner.
	 */
	protected void paintComponent(Graphics g) {
		if (image != null) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g.drawImage(image, 0, 0, this);
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Copy")) {
			// The copy is drawn onto an RGB image with a white background, so transparent pixels
			// arrive on the clipboard as white.
			BufferedImage bufferedImage = new BufferedImage(image.getWidth(), image.getHeight(),
					BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = bufferedImage.createGraphics();
			graphics.drawImage(image, 0, 0, Color.WHITE, null);
			ImageTransferable imageTransferable = new ImageTransferable(bufferedImage);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imageTransferable, null);
		} else if (e.getActionCommand().equals("TOP_DOWN_LAYOUT")) {
			controller.topDownLayout(this); 
		} else if (e.getActionCommand().equals("LEFT_RIGHT_LAYOUT")) {
			controller.leftRightLayout(this); 
		} else if (e.getActionCommand().equals("COPY_DOT_TEXT")) {
			Transferable stringSelection = new StringSelection(controller.getDotText());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
		}
	}

	/**
	 * Both press and release are checked for the popup, because platforms differ in which of them
	 * is the popup trigger.
	 */
	class ClickHandler extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			handlePopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			handlePopup(e);
		}

		private void handlePopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
		
		@Override
		public void mouseClicked(MouseEvent e) {
			
			
			if (e.getButton() == MouseEvent.BUTTON1) {
				int x = e.getX();
				int y = e.getY();
				Iterator<StateWithCoordinates> it = states.iterator();
				while (it.hasNext()) {
					StateWithCoordinates s = it.next();
					// Bounds are inclusive, and the first state in list order that contains the
					// click wins when rectangles overlap.
					if (x >= s.rect.x1 && x <= s.rect.x2 && y >= s.rect.y1 && y <= s.rect.y2) {
						// Strip the "struct" or "cluster" node prefix to get the state name
						String name = "";						
						// "struct" is 6 characters and "cluster" is 7, so "clusterIdle" gives
						// "Idle"; a name with neither prefix gives an empty name, which is still
						// passed to selectState.
						if (s.name.startsWith("struct")) {
							name = s.name.substring(6);
						} else if (s.name.startsWith("cluster")) {
							name = s.name.substring(7);
						}						
						controller.selectState(name);
						return;
					}
				}
			} else if (e.getButton() == MouseEvent.BUTTON2 || e.getButton() == MouseEvent.BUTTON3) {
			}
		}		
	}

	/**
	 * Offers the image in the image flavor only; asking for any other flavor throws
	 * UnsupportedFlavorException.
	 */
	public static class ImageTransferable implements Transferable {
		private final Image image;

		public ImageTransferable(Image image) {
			this.image = image;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.imageFlavor.equals(flavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			if (DataFlavor.imageFlavor.equals(flavor)) {
				return image;
			} else {
				throw new UnsupportedFlavorException(flavor);
			}
		}
	}
}
