/*
 * Runs one speech bubble that slides in from a start position set per speaker, shows wrapped text
 * in a window, and slides out when another request arrives. setText and setTextWithKind turn a
 * prefixed string into a speaker kind and pass it to startText, which records it as a pending
 * request in kind only while no other request is pending. drawBubble is called each frame and
 * works through the shared statics. It slides a shown bubble out, promotes the pending kind to
 * shownKind once the bubble has slid in, and while slideOffset rests at 19 rebuilds the text and
 * draws it through GameCanvas.Windows. resetText clears everything at once.
 */
package game;

public class SpeechBubble {

    public static final int KIND_IDLE = 0;
    public static final int KIND_PLAYER = 1;
    public static final int KIND_HELPER = 2;
    public static final int KIND_GENIE = 3;
    public static final int KIND_SYSTEM = 4;

    public static int textIndex = 0;
    public static boolean isEnabled = true;
    public static boolean isVisible = true;
    /**
     * altPending holds the alternate-image choice for a pending request, and showAlt holds it for
     * the bubble on screen once drawBubble promotes the request.
     */
    public static boolean altPending = false;
    public static boolean showAlt = false;

    public static String currentText;
    public static int phase;
    public static int scrollPos;
    public static int shownKind;
    public static int kind;
    public static boolean textReady;
    /**
     * Runs from 0 (hidden) to 19 (fully in) and indexes GameBoard.waveTable. It moves by 2 per
     * drawBubble call, so sliding in takes ten calls and the next call promotes the request.
     */
    public static int slideOffset;
    public static boolean showInfoHint;
    /**
     * Both are recomputed from the title image on every drawBubble call, so the 100 values only
     * hold until the first call.
     */
    public static int bottomLimit = 100;
    public static int bubbleHeight = 100;
    // Position de départ de la bulle, par personnage
    public static int[] xStart = {-56, 175, -54};
    /**
     * Window x for each speaker, indexed by kind minus 1; drawBubble shifts it 11 left for the
     * helper and 11 right for the others.
     */
    public static int[] xOffset = {45, 16, 45};

    /**
     * Drops both the shown bubble and the pending one without sliding, so the next drawBubble
     * draws nothing and returns 0.
     */
    public static void resetText() {
        currentText = null;
        shownKind = 0;
        kind = KIND_IDLE;
        textReady = false;
        slideOffset = 0;
        altPending = false;
        showAlt = false;
    }

    public static void setText(String text) {
        GameCanvas.font.ResetScroll();
        setTextWithKind(text);
    }

    /**
     * The first character picks the speaker and is removed: 'P' gives the player, 'H' the helper
     * and any other letter the genie, so "HHello" starts a helper bubble with "Hello". A null text
     * asks for the system kind, and a one-character text keeps KIND_IDLE and passes on unchanged.
     */
    public static void setTextWithKind(String text) {
        int newKind = KIND_IDLE;
        if (text == null) {
            newKind = KIND_SYSTEM;
        } else if (text.length() > 1) {
            char first = text.charAt(0);
            newKind = KIND_GENIE;
            if (first == 'P') {
                newKind = KIND_PLAYER;
            } else if (first == 'H') {
                newKind = KIND_HELPER;
            }
            text = text.substring(1);
        }
        startText(newKind, text);
    }

    /**
     * A request is dropped while another is still pending, so the first one holds until drawBubble
     * promotes it. A leading '$' is removed and selects the alternate bubble image, so "$Hi"
     * stores "Hi" with altPending set.
     */
    public static void startText(int newKind, String text) {
        if (kind != KIND_IDLE) {
            return;
        }
        // A system request only closes a shown bubble, so it is ignored when nothing is on screen.
        if (newKind == KIND_SYSTEM && shownKind == 0) {
            return;
        }
        kind = newKind;
        phase = 1;
        scrollPos = 0;
        if (text != null && text.charAt(0) == '$') {
            currentText = text.substring(1);
            altPending = true;
        } else {
            currentText = text;
            altPending = false;
        }
        textReady = false;
    }

    /**
     * 1 while a bubble is shown or pending, else 0.
     */
    public static int getState() {
        return (shownKind != KIND_IDLE || kind != KIND_IDLE) ? 1 : 0;
    }

    public static int drawBubble() {
        int slideStop = 19;

        // The title image holds two bubble variants stacked, each half its height; the lower one
        // is drawn when the alternate flag is set.
        bubbleHeight = ImageCache.titleImage.getHeight() >> 1;

        bottomLimit = GameCanvas.height - (bubbleHeight); // limite inferieure

        // Here shownKind holds the speaker on screen and kind holds a pending request; both idle
        // means nothing is drawn.
        if (shownKind == KIND_IDLE && kind == KIND_IDLE) {
            return 0;
        }

        // A new request while a bubble is shown first slides the old one out by 2 per call. At 0
        // the old speaker is dropped, and a system request is consumed here so no new bubble
        // appears.
        if (shownKind != KIND_IDLE && kind != KIND_IDLE) {
            slideOffset -= 2;
            if (slideOffset <= 0) {
                slideOffset = 0;
                shownKind = KIND_IDLE;
                if (kind == KIND_SYSTEM) {
                    kind = KIND_IDLE;
                    return 0;
                }
            }
        }

        // This is set before this call's slide-in step, so text appears only from the call after
        // slideOffset reaches 19. It is never set while sliding out, because the decrement above
        // runs first.
        textReady = (slideOffset == slideStop);

        // Sliding in goes 0, 2, ... 18 and is then clamped to 19. The next call finds 19 and moves
        // the request, with its alternate flag, into shownKind.
        if (shownKind == KIND_IDLE && kind != KIND_IDLE) {
            if (slideOffset < slideStop) {
                slideOffset += 2;
                if (slideOffset > slideStop) {
                    slideOffset = slideStop;
                }
            } else {
                shownKind = kind;
                showAlt = altPending;
                altPending = false;
                kind = KIND_IDLE;
            }
        }

        boolean useAlt = showAlt;
        // A request that is still sliding in has no shownKind yet, so the pending kind and flag
        // choose the sprite and position.
        int speakerIdx = shownKind;
        if (shownKind == KIND_IDLE) {
            speakerIdx = kind;
            useAlt = altPending;
        }

        Utils.SetClip(ScreenSize.graphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);

        int xEndBase = 0;
        if (speakerIdx == KIND_HELPER) {
            xEndBase = 150;
        }
        // Only the helper slides toward 150*73/100 = 109; every other speaker slides toward 0.
        int maxRight = (xEndBase * 73) / 100;
        int bubbleY = GameCanvas.height - 67;
        if (speakerIdx == KIND_HELPER) {
            bubbleY += 2;
        }
        // bubbleY is clamped to at least bottomLimit, which is one bubble height above the bottom
        // of GameCanvas.height.
        if (bubbleY < bottomLimit)
        {
            bubbleY = bottomLimit;
        }

        int sprCol = 0;
        int sprWidth = 0;
        int sprOffset = 0;

        // The player uses sprite column 0, the helper 1 and every other kind 2; the column gives
        // the source x and width inside the title image.
        if (speakerIdx == KIND_PLAYER) {
            sprCol = 0;
            sprWidth = Const.perso_w[sprCol];
            sprOffset = Const.perso_ox[sprCol];
        } else if (speakerIdx == KIND_HELPER) {
            sprCol = 1;
            sprWidth = Const.perso_w[sprCol];
            sprOffset = Const.perso_ox[sprCol];
        } else {
            sprCol = 2;
            sprWidth = Const.perso_w[sprCol];
            sprOffset = Const.perso_ox[sprCol];
        }

        int bubbleSrcY = useAlt ? bubbleHeight : 0;
        // waveTable is indexed 0 to 19, and speakerIdx must be 1 to 3 or xStart goes out of
        // range.
        int bubbleX = xStart[speakerIdx - 1] + GameBoard.waveTable[slideOffset] * (maxRight - xStart[speakerIdx - 1]) / 100;
        // With a waveTable entry of 0 the bubble sits at xStart, and with 100 it reaches maxRight;
        // for the helper that runs from 175 to 109.
        Utils.DrawRegion(GameView.bufferGraphics, ImageCache.titleImage, bubbleX, bubbleY, sprOffset, bubbleSrcY, sprWidth, bubbleHeight);

        if (textReady == true) {

            if (currentText == null) {
                return 1;
            }
            if (currentText.length() == 0) {
                return 1;
            }

            // The text is fetched again on every ready frame instead of being taken from
            // startText. The stored currentText only decides, just above, whether any text is
            // drawn.
            if (GameFlow.lastState == GameFlow.STATE_LANE_SELECT) {
                LevelData.updateTitles(GameFlow.selectedPage);
                if (shownKind == KIND_HELPER) {
                    currentText = GameFlow.labelRight;
                } else {
                    currentText = GameFlow.labelLeft;
                }
            } else {
                currentText = ImageCache.getCurrentText();
            }

            // The fetched string still carries its speaker letter and an optional '$', so both are
            // stripped the same way setTextWithKind and startText strip them.
            currentText = currentText.substring(1);
            if (currentText != null && currentText.charAt(0) == '$') {
                currentText = currentText.substring(1);
            }

            GameCanvas.font.DeleteStringRegion();

            // The reversed string is wrapped to width 109, the same value later passed to
            // Win_SetSize.
            GameCanvas.font.CreateStringRegionB(GameCanvas.font.MakeReverseString(currentText), 109);
            GameCanvas.Windows.Win_Activate(true);

            int offset = 11;
            // This gives 45+11=56 for the player, 16-11=5 for the helper and 45+11=56 for the
            // genie.
            GameCanvas.Windows.Win_SetPos(xOffset[speakerIdx - 1] + ((shownKind == KIND_HELPER) ? -offset : offset), bottomLimit);
            GameCanvas.Windows.Win_SetSize(109, bubbleHeight - 7);
            GameCanvas.Windows.Win_Draw(ScreenSize.graphics, false, showInfoHint);
        }

        // Returns 1 whenever a bubble is drawn, even before its text appears.
        return 1;
    }

}
