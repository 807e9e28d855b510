/*
 * Drives the two power-bar panels headless: each test builds a panel from the Bar table, sets a
 * reading and Main's static settings, paints it into an image on the event thread and measures one
 * pixel row. The fill width is the count of track pixels that differ from the bar background, so
 * each reading maps to an expected pixel count. Main's fields are static and shared, so each test
 * starts from the reset in defaults. waitForFill repaints until the animated fill stops at its
 * target.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

// Paints the real bars into an image, headless, and reads the bar back from its pixels.
class PowerBarTest {
    /**
     * Colour of the unfilled track; any other pixel in the measured row counts as fill.
     */
    private static final Color BAR_BACKGROUND = new Color(60, 60, 70);
    // Main's own theme, put back before each test.
    private static final Color THEME_BG = Main.colorBG, THEME_TXTB = Main.colorTXTb;

    // A bar class with its geometry: panel width, bar top and bar height.
    record Bar(String name, Supplier<JPanel> create, int width, int barY, int barHeight) {
        /**
         * The track runs from x = 10 to width - 10, e.g. 350 pixels for the 370-wide PowerLine4.
         */
        int barWidth() { return width - 20; }
        // A row under the glossy top half and clear of the rounded corners.
        int row() { return barY + barHeight / 2 + 1; }
        @Override public String toString() { return name; }
    }

    static Stream<Bar> bars() {
        return Stream.of(new Bar("PowerLine4", PowerLine4::new, 370, 2, 15),
                         new Bar("Powerline3", Powerline3::new, 730, 5, 20));
    }

    /**
     * Main's settings are static, so a change made in one test would leak into the next. Index 3
     * sets a 1000 full scale and style 0 is solid.
     */
    @BeforeEach
    void defaults() {
        Main.colorBG = THEME_BG;
        Main.colorTXTb = THEME_TXTB;
        Main.P_set.setSelectedIndex(3);
        Main.pwrLineStyle.setSelectedIndex(0);
    }

    /**
     * A new panel outside any container has zero size, so it is given its preferred size before
     * painting. invokeAndWait keeps the Swing work on the event thread and blocks until the image
     * is done.
     */
    private static BufferedImage paint(Bar bar, JPanel panel) throws Exception {
        BufferedImage image = new BufferedImage(bar.width, 70, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            panel.setSize(panel.getPreferredSize());
            Graphics2D g = image.createGraphics();
            panel.paint(g);
            g.dispose();
        });
        return image;
    }

    private static int fillWidth(Bar bar, BufferedImage image) {
        int filled = 0;
        for (int x = 10; x < 10 + bar.barWidth(); x++) {
            if (image.getRGB(x, bar.row()) != BAR_BACKGROUND.getRGB()) filled++;
        }
        return filled;
    }

    /**
     * Any panel that is not a PowerLine4 is cast to Powerline3.
     */
    private static void setPower(JPanel panel, double power) {
        if (panel instanceof PowerLine4 small) small.setPower(power);
        else ((Powerline3) panel).setPower(power);
    }

    // Paints until the fill stands at the share of the bar it should reach, or 5 s have passed.
    private static BufferedImage waitForFill(Bar bar, JPanel panel, double share) throws Exception {
        // The cast truncates, e.g. Powerline3's 710 * 0.25 = 177.5 gives 177.
        int expected = (int) (bar.barWidth() * share);
        long deadline = System.currentTimeMillis() + 5000;
        BufferedImage image = paint(bar, panel);
        while (fillWidth(bar, image) != expected && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            image = paint(bar, panel);
        }
        // Checks again after a timeout, so a fill that never settles fails and reports both
        // counts.
        assertEquals(expected, fillWidth(bar, image));
        return image;
    }

    // Gives a new bar the reading and lets it settle.
    private static BufferedImage settle(Bar bar, double power, double share) throws Exception {
        JPanel panel = bar.create.get();
        setPower(panel, power);
        return waitForFill(bar, panel, share);
    }

    /**
     * Each channel must lie within 19 of the expected value, either way.
     */
    private static void assertNear(Color expected, int rgb) {
        Color actual = new Color(rgb);
        assertTrue(Math.abs(expected.getRed() - actual.getRed()) < 20
                && Math.abs(expected.getGreen() - actual.getGreen()) < 20
                && Math.abs(expected.getBlue() - actual.getBlue()) < 20,
                "expected about " + expected + " but was " + actual);
    }

    @ParameterizedTest
    @MethodSource("bars")
    void readingEasesToItsShareOfTheRange(Bar bar) throws Exception {
        JPanel panel = bar.create.get();
        setPower(panel, 500);
        int first = 0;
        // Polls without sleeping until some paint shows any fill, for up to 5 s.
        for (long end = System.currentTimeMillis() + 5000; first == 0 && System.currentTimeMillis() < end; ) {
            first = fillWidth(bar, paint(bar, panel));
        }
        // Against the 1000 range, 500 ends at half the track, so a first fill below half shows the
        // bar moving toward the reading.
        assertTrue(first > 0 && first < bar.barWidth() / 2, "the fill moves toward the reading, not to it at once");
        waitForFill(bar, panel, 0.5);
    }

    @ParameterizedTest
    @MethodSource("bars")
    void rangeSetsTheFullScale(Bar bar) throws Exception {
        // Later steps rely on the full scale: 500 of 2000 is a quarter of the track, and 3750 of
        // 5000 is three quarters.
        Main.P_set.setSelectedIndex(5); // 2000
        settle(bar, 500, 0.25);
        // A range picked and a reading given before the bar has ever painted are kept.
        JPanel panel = bar.create.get();
        Main.P_set.setSelectedIndex(7); // 5000
        setPower(panel, 3750);
        waitForFill(bar, panel, 0.75);
    }

    @ParameterizedTest
    @MethodSource("bars")
    void readingIsClampedToTheRange(Bar bar) throws Exception {
        // 1500 on the default 1000 range must stop at the full track, and -200 at an empty one.
        settle(bar, 1500, 1.0);
        settle(bar, -200, 0.0);
    }

    @ParameterizedTest
    @MethodSource("bars")
    void colourZonesFollowTheShare(Bar bar) throws Exception {
        // The expected zones: at 0.6 the fill runs from green to a lighter green, at 0.8 its right
        // end is amber, and at 0.95 it starts amber and ends red.
        Color green = new Color(100, 200, 100), amber = new Color(255, 180, 50), red = new Color(255, 80, 80);
        int start = 10, row = bar.row();
        BufferedImage low = settle(bar, 600, 0.6);
        assertNear(green, low.getRGB(start, row));
        // The last filled pixel sits at 10 + (int) (barWidth * share) - 1.
        assertNear(green.brighter(), low.getRGB(start + (int) (bar.barWidth() * 0.6) - 1, row));
        BufferedImage mid = settle(bar, 800, 0.8);
        assertNear(green, mid.getRGB(start, row));
        assertNear(amber, mid.getRGB(start + (int) (bar.barWidth() * 0.8) - 1, row));
        BufferedImage high = settle(bar, 950, 0.95);
        assertNear(amber, high.getRGB(start, row));
        assertNear(red, high.getRGB(start + (int) (bar.barWidth() * 0.95) - 1, row));
    }

    @ParameterizedTest
    @MethodSource("bars")
    void segmentStylesCutGapsInTheBackgroundColour(Bar bar) throws Exception {
        // Gap counts by style index: gaps every 5 % split the track into 20 segments with 19 gaps,
        // every 4 % gives 24 gaps and every 2 % gives 49. Both solid styles have none.
        int[] gaps = {0, 19, 24, 49, 0};
        for (int style = 0; style < gaps.length; style++) {
            Main.pwrLineStyle.setSelectedIndex(style);
            BufferedImage image = paint(bar, bar.create.get());
            int runs = 0;
            boolean inGap = false;
            for (int x = 10; x < 10 + bar.barWidth(); x++) {
                // A gap pixel is exactly Main.colorBG. runs counts only where a gap begins, so a
                // gap several pixels wide counts once.
                boolean gap = image.getRGB(x, bar.row()) == Main.colorBG.getRGB();
                if (gap && !inGap) runs++;
                inGap = gap;
            }
            assertEquals(gaps[style], runs, "style " + style);
        }
    }

    @ParameterizedTest
    @MethodSource("bars")
    void themeColoursShowAtTheNextPaint(Bar bar) throws Exception {
        JPanel panel = bar.create.get();
        // The first paint uses the old theme, so the second paint shows that the new colours are
        // read at paint time.
        paint(bar, panel);
        Main.colorBG = new Color(10, 40, 90);
        Main.colorTXTb = new Color(250, 220, 0);
        BufferedImage image = paint(bar, panel);
        // Pixel (0,0) lies in the margin outside the track, which must show the current colorBG.
        assertEquals(Main.colorBG.getRGB(), image.getRGB(0, 0));
        // The first major tick stands at x = 10, just under the bar.
        assertEquals(Main.colorTXTb.getRGB(), image.getRGB(10, bar.barY + bar.barHeight + 3));
    }
}
