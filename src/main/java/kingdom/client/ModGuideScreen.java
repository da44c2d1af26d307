/*
 * A paged guide book screen that draws a framed book in the middle of the window and shows one
 * entry of ModGuidePages.PAGES at a time. The page index is the one piece of shared state; the
 * buttons, arrow and letter keys, Home/End and the mouse wheel all change it through the page
 * methods. Each of those methods calls updateButtons, which keeps the arrow buttons enabled or
 * disabled to match. render recomputes the book position every frame, paints the book, the page
 * heading, wrapped body text and a page counter, and draws the buttons last.
 */
package kingdom.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

public class ModGuideScreen extends Screen {
    /**
     * All positions in init and render are offsets from a top-left corner that centres a book of
     * this size. For example, on an 854x480 scaled window, left = (854-430)/2 = 212 and top =
     * (480-270)/2 = 105.
     */
    private static final int BOOK_WIDTH = 430;
    private static final int BOOK_HEIGHT = 270;

    /**
     * ARGB colours passed to fill and the text calls; only the shadow has partial alpha, so the
     * dimmed background shows through it.
     */
    private static final int SHADOW_COLOR = 0x99000000;
    private static final int COVER_COLOR = 0xFF4A2918;
    private static final int BORDER_COLOR = 0xFFC9A25F;
    private static final int PAPER_COLOR = 0xFFF3E7C5;
    private static final int BINDING_COLOR = 0xFFD2BD8A;
    private static final int TITLE_COLOR = 0xFF3D2618;
    private static final int TEXT_COLOR = 0xFF241B14;
    private static final int MUTED_COLOR = 0xFF705A42;

    /**
     * Zero-based index into ModGuidePages.PAGES. init does not reset it, so a rebuild of the
     * widgets keeps the current page.
     */
    private int page = 0;

    private Button previousButton;
    private Button nextButton;
    private Button closeButton;

    public ModGuideScreen() {
        super(Component.translatable("gui.kingdom.guide.title"));
    }

    @Override
    protected void init() {
        // Uses the same centring formula as render, so the buttons land on the drawn book; change
        // both together.
        int left = (this.width - BOOK_WIDTH) / 2;
        int top = (this.height - BOOK_HEIGHT) / 2;

        // All three buttons sit on one row 20 px tall whose bottom is 11 px above the book's
        // bottom edge. The 45-px arrows are inset 20 px from the left and right edges (BOOK_WIDTH
        // - 65 + 45 = BOOK_WIDTH - 20), and the 80-px close button is centred by starting 40 px
        // left of the middle.
        this.previousButton = Button.builder(
                Component.literal("<"),
                button -> previousPage()
        ).bounds(left + 20, top + BOOK_HEIGHT - 31, 45, 20).build();

        this.nextButton = Button.builder(
                Component.literal(">"),
                button -> nextPage()
        ).bounds(left + BOOK_WIDTH - 65, top + BOOK_HEIGHT - 31, 45, 20).build();

        this.closeButton = Button.builder(
                Component.translatable("gui.kingdom.guide.close"),
                button -> onClose()
        ).bounds(left + BOOK_WIDTH / 2 - 40, top + BOOK_HEIGHT - 31, 80, 20).build();

        this.addRenderableWidget(previousButton);
        this.addRenderableWidget(nextButton);
        this.addRenderableWidget(closeButton);

        // Sets the initial enabled state once the buttons exist; on the first page the previous
        // arrow starts disabled.
        updateButtons();
    }

    private void previousPage() {
        // A no-op on the first page, so the A key, the Left key and scrolling up can never move
        // the index below zero.
        if (page <= 0) {
            return;
        }

        page--;
        updateButtons();
    }

    private void nextPage() {
        // The last valid index is size - 1; with 5 pages the index stops at 4.
        if (page >= ModGuidePages.PAGES.size() - 1) {
            return;
        }

        page++;
        updateButtons();
    }

    private void firstPage() {
        page = 0;
        updateButtons();
    }

    private void lastPage() {
        page = ModGuidePages.PAGES.size() - 1;
        updateButtons();
    }

    /**
     * The previous arrow is enabled only when page > 0, and the next arrow only when page < size -
     * 1, so a one-page guide disables both. The null checks make the method harmless if it runs
     * before init has created the buttons.
     */
    private void updateButtons() {
        if (previousButton != null) {
            previousButton.active = page > 0;
        }

        if (nextButton != null) {
            nextButton.active = page < ModGuidePages.PAGES.size() - 1;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Recomputed every frame from the current window size rather than stored, so a resize
        // cannot leave stale coordinates.
        int left = (this.width - BOOK_WIDTH) / 2;
        int top = (this.height - BOOK_HEIGHT) / 2;
        int centerX = left + BOOK_WIDTH / 2;

        // The background goes under the book; super.render below would paint it over the book.
        super.renderBackground(graphics, mouseX, mouseY, partialTick);

        // The shadow is offset 5 px right and 6 px down and drawn first, so only its strip along
        // the right and bottom edges stays visible under the cover.
        graphics.fill(left + 5, top + 6, left + BOOK_WIDTH + 5, top + BOOK_HEIGHT + 6, SHADOW_COLOR);

        // Three nested fills, each inset 4 px from the previous one, give a 4-px dark cover edge,
        // a 4-px gold border and the paper inside.
        graphics.fill(left, top, left + BOOK_WIDTH, top + BOOK_HEIGHT, COVER_COLOR);
        graphics.fill(left + 4, top + 4, left + BOOK_WIDTH - 4, top + BOOK_HEIGHT - 4, BORDER_COLOR);
        graphics.fill(left + 8, top + 8, left + BOOK_WIDTH - 8, top + BOOK_HEIGHT - 8, PAPER_COLOR);

        // A 4-px strip centred on centerX, running the full height of the paper.
        graphics.fill(centerX - 2, top + 8, centerX + 2, top + BOOK_HEIGHT - 8, BINDING_COLOR);

        ModGuidePages.GuidePage currentPage = ModGuidePages.PAGES.get(page);

        // The body text starts 26 px inside the book and below the divider. The 378-px wrap width
        // equals 430 - 2 * 26, so the right margin matches the left.
        int textX = left + 26;
        int textY = top + 52;
        int maxWidth = 378;

        graphics.drawCenteredString(
                this.font,
                Component.literal(currentPage.chapter()),
                centerX,
                top + 14,
                MUTED_COLOR
        );

        graphics.drawCenteredString(
                this.font,
                Component.literal(currentPage.title()),
                centerX,
                top + 29,
                TITLE_COLOR
        );

        // A 1-px rule inset 28 px on each side, placed between the title row at top + 29 and the
        // body at top + 52.
        graphics.fill(
                left + 28,
                top + 43,
                left + BOOK_WIDTH - 28,
                top + 44,
                0xFFB79F70
        );

        for (String line : currentPage.lines()) {
            // An empty string acts as a paragraph break: it advances 7 px instead of a full 10-px
            // row and draws nothing.
            if (line.isEmpty()) {
                textY += 7;
                continue;
            }

            // One logical line may wrap into several visual rows, each no wider than maxWidth.
            List<FormattedCharSequence> lines = this.font.split(Component.literal(line), maxWidth);

            for (FormattedCharSequence sequence : lines) {
                graphics.drawString(this.font, sequence, textX, textY, TEXT_COLOR, false);
                textY += 10;

                // The body stops at top + BOOK_HEIGHT - 48 = top + 222, just above the page
                // counter. Rows are drawn at top + 52 + 10 * k, so without blank lines at most 18
                // rows appear (the last at top + 222). Any further text on the page is cut off,
                // not carried to another page.
                if (textY > top + BOOK_HEIGHT - 48) {
                    break;
                }
            }

            // The inner break only leaves the row loop, so the same test is repeated here to stop
            // the remaining logical lines as well.
            if (textY > top + BOOK_HEIGHT - 48) {
                break;
            }
        }

        // Shows a one-based number; index 0 of a 5-page guide reads "Page 1 / 5".
        graphics.drawCenteredString(
                this.font,
                Component.literal("Page " + (page + 1) + " / " + ModGuidePages.PAGES.size()),
                centerX,
                top + BOOK_HEIGHT - 46,
                MUTED_COLOR
        );

        // Drawn last so the buttons appear on top of the paper.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Empty, because render paints the background itself before the book.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape and G both close the screen; returning true stops the key from reaching Screen's
        // default handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_G) {
            onClose();
            return true;
        }

        // The paging keys are consumed even on the first or last page, where the page call does
        // nothing.
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_A) {
            previousPage();
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_D) {
            nextPage();
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_HOME) {
            firstPage();
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_END) {
            lastPage();
            return true;
        }

        // All other keys fall through to Screen's default handling.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up (positive) goes back and scrolling down goes forward. A purely horizontal
        // scroll, where scrollY is 0, is passed on unchanged.
        if (scrollY > 0.0D) {
            previousPage();
            return true;
        }

        if (scrollY < 0.0D) {
            nextPage();
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while the guide is open.
        return false;
    }
}
