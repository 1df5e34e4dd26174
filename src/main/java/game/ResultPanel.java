/*
 * Static state of a results panel, with one drawing routine that paints into
 * GameView.bufferGraphics. drawScoreRows lays out two title lines and three stat rows sized to fit
 * above SpeechBubble.bottomLimit. As a side effect it sets bits in PlayerData.awardedFlags for the
 * entry chosen by selected. On bonus levels it draws award slots instead of the rows.
 */
package game;

public class ResultPanel
{
	public static String[]	labels;
	public static int		selected;
	public static int		rowCount;
	public static int		columnCount;
	public static int		offsetX;
	public static int		maxRows;
	public static int		firstRow;
	public static boolean	visible;
	public static int		lastKey;
	public static int		pendingKey;
	public static String	title;

	public static int[]		scores			= new int[3];
	public static int[]		shownScores		= new int[3];
	public static int[]		statValues		= new int[4];
	public static String[]	titleLines			= new String[3];
	public static int		timer			= 0;
	public static int		levelIndex;
	public static int		tilesCleared;
	public static int		coins;
	public static int		bestCombo;
	public static int		score;
	public static int		offsetY;
	public static int		earnedStars;

	/**
	 * Draws two title lines, then three result rows with stat type, value and optional target,
	 * recording reached targets in PlayerData.awardedFlags.
	 */
	public static void drawScoreRows(String[] titles, byte[] statTypes, short[] targets, int[] results, boolean showEvaluation)
	{
		// Rows start 29 px apart and shrink to 23 px when the three rows would pass bottomLimit.
		// If they are still too tall, rowsTop moves up so the rows end at the limit. With font
		// height 12, rowsTop is 40 and 87 px of rows reach 127; under a limit of 120 the rows
		// become 23 px and end at 109.
		int lineHeight = GameCanvas.font.Fontheight() + 2;
		int rowsTop = lineHeight * 3 - 2;
		int panelX = (ScreenSize.screenWidth - 80) >> 1;
		int rowH = 29;
		int rowsHeight = rowH * 3;
		if (rowsTop + rowsHeight > SpeechBubble.bottomLimit)
		{
			rowH = 23;
			rowsHeight = rowH * 3;
			if (rowsTop + rowsHeight > SpeechBubble.bottomLimit)
				rowsTop = SpeechBubble.bottomLimit - rowsHeight;
		}
		int dy = rowsTop - SpeechBubble.bottomLimit;
		int titleY = GameCanvas.font.Fontheight();
		if (dy < 51)
			titleY = 0;
		for (int i = 0; i < 2; i++)
		{
			GameCanvas.font.drawCenterString(GameView.bufferGraphics, GameCanvas.font.MakeReverseString(titles[i]), 0, titleY, GameCanvas.width, titleY + lineHeight, false);
			titleY += lineHeight;
		}
		// mark each reached target as a bit in the entry's flags
		for (int i = 0; i < 3; i++)
		{
			// Only real results set bits, and bits are only added: reaching targets 0 and 2 ORs in
			// 5.
			if ((results != null) && (results[i] >= targets[i]))
				PlayerData.awardedFlags[selected] |= 1 << i;
		}
		String[] valueTexts = new String[3];
		int labelCharCount = 3;
		for (int i = 0; i < 3; i++)
		{
			// Without results the targets are shown, so a preview prints "* 40" where a finished
			// level prints its result. Bonus levels show every value as "?".
			if (results == null)
				valueTexts[i] = new StringBuffer().append("* ").append(targets[i]).toString();
			else
				valueTexts[i] = new StringBuffer().append("* ").append(results[i]).toString();
			if (GameBoard.bonusLevel)
				valueTexts[i] = "?";
			if (valueTexts[i].length() > labelCharCount)
				labelCharCount = valueTexts[i].length();
		}
		int rowX = panelX;
		if (GameBoard.bonusLevel)
		{
			int iconX = (ScreenSize.screenWidth - 54) >> 1;
			int iconY = (SpeechBubble.bottomLimit - rowsTop + ImageCache.awardImage.getHeight()) >> 1;
			ImageCache.drawAwardSlot(GameView.bufferGraphics, iconX, iconY, 0);
			// Any flag bit from bit 8 upward marks the bonus award as won, which draws slot 2 over
			// slot 0 and skips the rows.
			if ((PlayerData.awardedFlags[selected] >> 8) > 0)
			{
				ImageCache.drawAwardSlot(GameView.bufferGraphics, iconX, iconY, 2);
				return;
			}
		}
		else
		{
			// The type strip holds four cells side by side, the panel strip three.
			int typeCellW = ImageCache.titleBgImage.getWidth() >> 2;
			int typeCellH = ImageCache.titleBgImage.getHeight();
			int panelCellW = ImageCache.chestImage.getWidth() / 3;
			int panelCellH = ImageCache.chestImage.getHeight();
			int y = rowsTop;
			for (int i = 0; i < 3; i++)
			{
				// A reached target, or a preview without results, shows that row's cell from the
				// three-cell chest strip with an "=" mark.
				if ((results == null) || (results[i] >= targets[i]))
				{
					Utils.DrawRegion(GameView.bufferGraphics, ImageCache.chestImage, rowX - 2, y + 2, i * panelCellW, 0, panelCellW, panelCellH);
					GameCanvas.font.drawString(GameView.bufferGraphics, GameCanvas.font.MakeReverseString("="), rowX + 21, y + 7, false);
				}
				String label = valueTexts[i];
				String desc = null;
				if (showEvaluation)
					desc = new StringBuffer().append("(").append(targets[i]).append(")").toString();
				byte statType = statTypes[i];
				// statType selects the cell, so only values 0 to 3 fall inside the strip's width.
				Utils.DrawRegion(GameView.bufferGraphics, ImageCache.titleBgImage, rowX + typeCellH + 10, y + 1, statType * typeCellW, 0, typeCellW, typeCellH);
				GameCanvas.font.drawString(GameView.bufferGraphics, GameCanvas.font.MakeReverseString(label), rowX + 56, y, false);
				if (desc != null)
					GameCanvas.font.drawString(GameView.bufferGraphics, GameCanvas.font.MakeReverseString(desc), rowX + 62, y + GameCanvas.font.Fontheight(), false);
				y += rowH;
			}
		}
	}
}
