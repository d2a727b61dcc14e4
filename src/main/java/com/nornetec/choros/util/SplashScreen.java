/*
 * Shows a borderless, always-on-top 480x222 dialog centred on screen that draws a fixed image, a
 * spinning arc and one line of status text. show() must run first, because close() and update()
 * use the dialog and panel fields it creates. update() hands the text and a frame counter to the
 * inner panel and repaints it; the counter sets where the arc starts, so a rising counter turns
 * the spinner step by step.
 */
package com.nornetec.choros.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class SplashScreen {
    private Image image = null;
    private JDialog dialog;
    private MainPanel mainPanel;

    public SplashScreen(Image image) {
        this.image = image;
    }

    class MainPanel extends JPanel {
        private String text = "";
        private int frame = 0;

        public MainPanel() {
        }

        public void setValues(String text, int frame) {
            this.text = text;
            this.frame = frame;
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            g.setColor(Color.RED);
            // The red fill covers only 400x200, while the image is stretched over the full
            // 480x222, so red shows only where the image leaves pixels uncovered.
            g.fillRect(0, 0, 400, 200);

            g.drawImage(image, 0, 0, 480, 222, null);
            int w = 30;
            int h = 30;
            Graphics2D graphics2D = (Graphics2D) g;
            Rectangle bounds = getBounds();
            // Moves the origin so the 30x30 spinner box sits 28 px from the right edge and 14 px
            // from the bottom; for a 480x222 panel that is (422, 178).
            graphics2D.translate(
                    (bounds.width - w) - 28,
                    (bounds.height - h) - 14);
            graphics2D.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            graphics2D.setRenderingHint(
                    RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics2D.setRenderingHint(
                    RenderingHints.KEY_STROKE_CONTROL,
                    RenderingHints.VALUE_STROKE_PURE);
            // Each frame moves the arc start by 10 degrees in the negative direction, which Arc2D
            // draws clockwise; frame 3 starts at -30 degrees and sweeps 75 degrees.
            double mAngle = frame * -10;
            // Shrinking to 26x26 keeps the 2-pixel stroke, which is centred on the outline, inside
            // the 30x30 box.
            w -= 4;
            h -= 4;
            graphics2D.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            graphics2D.setPaint(Color.lightGray);
            graphics2D.draw(new Ellipse2D.Double(0, 0, w, h));
            graphics2D.setPaint(Color.darkGray);
            graphics2D.draw(new Arc2D.Double(0, 0, w, h, mAngle, 75, Arc2D.OPEN));
            // Undoes most of the spinner offset, so for a 480x222 panel the text baseline lands at
            // (22, 198).
            graphics2D.translate(-400, 20);
            graphics2D.setPaint(Color.BLACK);

            g.drawString(text, 0, 0);
        }
    }

    public void show() {
        JFrame frame = new JFrame();
        dialog = new JDialog(frame, "3DMark", true);
        mainPanel = new MainPanel();
        dialog.add(mainPanel);
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        // A modal dialog would make setVisible block until the dialog closes, so this must happen
        // before the setVisible call below.
        dialog.setModal(false); // make it non-modal
        int dialogWidth = 480;
        int dialogHeight = 222;
        dialog.setSize(dialogWidth, dialogHeight);
        // center it
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // For a 1920x1080 screen this gives (720, 429).
        dialog.setLocation(screenSize.width / 2 - dialogWidth / 2, screenSize.height / 2 - dialogHeight / 2);

        // Removing decorations is only allowed before the dialog becomes displayable, which is why
        // it precedes setVisible.
        dialog.setUndecorated(true);
        dialog.setAlwaysOnTop(true);

        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public void update(String text, int round) {
        mainPanel.setValues(text, round);
        dialog.invalidate();
        dialog.repaint();
    }
}
