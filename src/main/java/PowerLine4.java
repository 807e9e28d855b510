/*
 * Draws a horizontal power meter: a rounded bar whose filled length and colour follow a power
 * reading, with ticks and value labels beneath it and optional gaps that split the bar into
 * segments. Callers pass readings to setPower, which clamps them into the current range. A Swing
 * timer then eases displayedPower toward that target and repaints. Each paint reads the full-scale
 * index from Main.P_set, the style index from Main.pwrLineStyle and colours from Main, so changes
 * there appear on the next frame without any other call.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

// --------------------
// small powerline bar
// --------------------

public class PowerLine4 extends JPanel {
    private static final int WIDTH = 370;
    private static final int HEIGHT = 70;
    private static final int BAR_HEIGHT = 15;
    private static final int CORNER_RADIUS = 10;
    private static final int ANIMATION_SPEED = 10; // Milliseconds per frame
    /**
     * These are static, so every instance of the class shares the last style and gap spacing
     * drawn.
     */
    private static int segmentStyle, gapSpacing;
    
    private double maxPower = 0;
    private double currentPower = 0;
    /**
     * This is the value actually drawn; it trails currentPower so the bar glides instead of
     * jumping.
     */
    private double displayedPower = 0;
    private Timer animationTimer;

    /**
     * Full-scale values are chosen by index, and the index must lie in 0..9 or setMaxPower throws
     * ArrayIndexOutOfBoundsException.
     */
    static double[] pwr = {50, 100, 500, 1000, 1500, 2000, 3000, 5000, 10000, 15000};

    private final Color BAR_BACKGROUND = new Color(60, 60, 70);
    private final Color LOW_POWER_COLOR = new Color(100, 200, 100);
    private final Color MED_POWER_COLOR = new Color(255, 180, 50);
    private final Color HIGH_POWER_COLOR = new Color(255, 80, 80);
    private Color BACKGROUND_COLOR = Main.colorBG;
    private Color TEXT_COLOR = Main.colorFG;
    private Color TICK_COLOR = new Color(150, 150, 150);

    public PowerLine4() {
        setPreferredSize(new Dimension(WIDTH, HEIGHT));
        setBackground(BACKGROUND_COLOR);
        
        // Animation timer for smooth transitions
        animationTimer = new Timer(ANIMATION_SPEED, e -> {
            // Each 10 ms tick moves a tenth of the remaining distance, so going from 0 toward 100
            // gives 10, then 19, then 27.1 and so on.
            double diff = currentPower - displayedPower;
            displayedPower += diff * 0.1; // Smooth easing
            
            // Once the gap measured before this tick is below 0.5, the value snaps to the target,
            // so the easing ends rather than shrinking forever.
            if (Math.abs(diff) < 0.5) displayedPower = currentPower;
            repaint();
        });
        animationTimer.start();
        
    }

    // Set current power level with validation
    public void setPower(double power) {
        // The value is clamped to 0..maxPower, taken from Main.P_set now as well as at each paint.
        setMaxPower(Main.P_set.getSelectedIndex());
        // For example, with maxPower 500 a reading of 620 becomes 500 and -3 becomes 0.
        currentPower = Math.min(maxPower, Math.max(0, power));
    }

    // Set maximum power value
    public void setMaxPower(int rangeIndex) {
        maxPower = pwr[rangeIndex];
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The range is refreshed on every paint, so the labels and the fill ratio follow
        // Main.P_set even when setPower is not called.
        setMaxPower(Main.P_set.getSelectedIndex());
        
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // The colour is refreshed here because drawTicksAndLabels reuses it to cut the segment
        // gaps, which must match the panel background.
        BACKGROUND_COLOR = Main.colorBG;
        g2d.setColor(BACKGROUND_COLOR);
        g2d.fillRect(0, 0, getWidth(), getHeight());

        int barY = 2;
        // The bar runs from x = 10 to 360, leaving a 10-pixel margin on each side of the 370-pixel
        // panel.
        int barWidth = WIDTH - 20;
        
        // Draw background
        g2d.setColor(BAR_BACKGROUND);
        g2d.fillRoundRect(10, barY, barWidth, BAR_HEIGHT, CORNER_RADIUS, CORNER_RADIUS);

        // Calculate fill width
        double powerRatio = displayedPower / maxPower;
        // For example, displayedPower 750 on a 1000 range gives a ratio of 0.75 and a fill of 262
        // pixels (350 × 0.75 = 262.5, truncated).
        int fillWidth = (int)(barWidth * powerRatio);

        if (fillWidth > 0) {
            GradientPaint gradient;
            // Below 70% the fill is green shading lighter, from 70% to 90% it runs green into
            // orange, and from 90% up it runs orange into red; the gradient spans only the filled
            // length.
            if (powerRatio < 0.7) {
                gradient = new GradientPaint(10, barY, LOW_POWER_COLOR, 
                                           10 + fillWidth, barY, LOW_POWER_COLOR.brighter());
            } else if (powerRatio < 0.9) {
                gradient = new GradientPaint(10, barY, LOW_POWER_COLOR, 
                                           10 + fillWidth, barY, MED_POWER_COLOR);
            } else {
                gradient = new GradientPaint(10, barY, MED_POWER_COLOR, 
                                           10 + fillWidth, barY, HIGH_POWER_COLOR);
            }

            g2d.setPaint(gradient);
            g2d.fillRoundRect(10, barY, fillWidth, BAR_HEIGHT, CORNER_RADIUS, CORNER_RADIUS);
            
            // Glossy effect
            RoundRectangle2D glossy = new RoundRectangle2D.Double(10, barY, fillWidth, BAR_HEIGHT/2.0, CORNER_RADIUS, CORNER_RADIUS);
            // Translucent white over the top half of the fill gives the glossy highlight.
            g2d.setColor(new Color(255, 255, 255, 50));
            g2d.fill(glossy);
        }
        // Draw tick marks and labels
        drawTicksAndLabels(g2d, barY, barWidth);
    }

    private void drawTicksAndLabels(Graphics2D g2d, int barY, int barWidth) {
        TICK_COLOR = Main.colorTXTb;
        g2d.setColor(TICK_COLOR);
        g2d.setFont(new Font("Arial", Font.PLAIN, 10));
        FontMetrics fm = g2d.getFontMetrics();
        setMaxPower(Main.P_set.getSelectedIndex());
        // Major ticks (0%, 25%, 50%, 75%, 100%)
        int[] majorTicks = {0, 25, 50, 75, 100};
        for (int percent : majorTicks) {
            // Integer arithmetic truncates, so the 25% tick lands at 10 + 8750 / 100 = 97.
            int x = 10 + barWidth * percent / 100;
            
            // Draw tick mark
            g2d.fillRect(x, barY + BAR_HEIGHT + 2, 2, 8);

            // Draw value label
            String valueLabel = String.format("%.0f", (maxPower * percent / 100));
            int valueWidth = fm.stringWidth(valueLabel);
            // The 100% label is right-aligned to its tick so it stays inside the panel, while the
            // others are centred; range index 3 labels the ticks 0, 250, 500, 750 and 1000.
            if (percent == 100) {
                g2d.drawString(valueLabel, x-valueWidth, barY + BAR_HEIGHT + 20);
            } else {
                g2d.drawString(valueLabel, x - valueWidth/2, barY + BAR_HEIGHT + 20);
            }

        }

        // Minor ticks every 5%
        for (int percent = 5; percent < 100; percent += 5) {
            // There is a short 1-pixel tick every 5%; at 25, 50 and 75 it falls on the major tick
            // already drawn.
            int x = 10 + barWidth * percent / 100;
            g2d.fillRect(x, barY + BAR_HEIGHT + 2, 1, 4);
        }
        
        // Gaps are drawn last, in the panel background colour, so they cut through both the empty
        // bar and the fill.
        segmentStyle = Main.pwrLineStyle.getSelectedIndex();
        if(segmentStyle == 0 || segmentStyle == 4) ; // no segment gaps in the bar
        else {
            if(segmentStyle == 1) gapSpacing=5;  // spacing of the segment gaps in percent
            else if(segmentStyle == 2) gapSpacing=4;
            else if(segmentStyle == 3) gapSpacing=2;
            // With style 2, gaps every 4% give 24 cuts, at 4, 8 and so on up to 96 percent, each 2
            // pixels wide and centred on its position.
            for (int percent = gapSpacing; percent < 100; percent += gapSpacing) {
                int x = 10 + barWidth * percent / 100;
                g2d.setColor(BACKGROUND_COLOR);
                g2d.fillRect(x -1, barY-1, 2, BAR_HEIGHT + 2);
            }
        }
    }

    /**
     * Opens the panel alone in a packed frame; closing the window exits the application.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame("Power Indicator");
        PowerLine4 indicator = new PowerLine4();
        frame.add(indicator);
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }
}
