/*
 * Presents one award offered by the server, or the server's error text, and later the countdown of
 * a confirmed claim. requestAward sends request 610. The 610 reply fills the award fields and sets
 * stage 0 for the award panel or stage 1 for the error, and handleResponse then opens screen 173.
 * In stage 0, paint needs the text layouts and panel size that releasePanels builds, so
 * releasePanels must run first. A soft key on a panel with hasPendingConfirm sends request 611,
 * whose reply either starts a deadline for paintCountdown or, with timeout -1, clears the screen's
 * data.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AwardScreen extends BaseScreen2 {
	private String awardTitle;
	private byte quantity;
	/**
	 * Read as a short and drawn as text before the title. Its string form is the key in
	 * GameContext.iconCache. clearPanels sets it to -1.
	 */
	private short count;
	private String awardName;
	private byte awardType;
	private int awardId;
	private int panelWidth;
	private int panelHeight;
	private int panelY;
	private boolean hasPendingConfirm;
	private boolean confirmed;
	private long deadline;
	private TextLayout nameList;
	private TextLayout secondList;
	private Image awardImage;
	private byte hasSecond;
	/**
	 * -1 means there is no countdown: paintCountdown draws nothing while confirmed, and
	 * handleResponse(611) clears the screen.
	 */
	private int timeoutSeconds;
	private String secondaryName;
	private String errorMessage;
	private int stage;
	public AwardScreen(final GameContext game) {
		super(game);
		this.panelWidth = 230;
		this.hasPendingConfirm = false;
		this.confirmed = false;
	}
	public final void paint(final Graphics graphics) {
		if (this.stage == 0) {
			if (this.screenManager.paintOverlay(graphics)) {
				return;
			}
			UiPainter.drawPanelWithHeader(5, this.panelY, this.panelWidth, this.panelHeight, graphics);
			// n is the header's full width: the title text plus 20 pixels for the count drawn in
			// front of it. With a text width of 100, n is 120 and the header starts at 5 + (230 -
			// 120) / 2 = 60. The count is drawn at 58 and the title at 60 + 30 = 90.
			final int n = GameResources.smallFont.stringWidth(this.awardTitle + " x" + this.quantity) + 20;
			this.screenManager.drawColoredText(String.valueOf(this.count), 5 + (this.panelWidth - n >> 1) - 2, this.panelY + GameResources.fontHeight / 2 + 5, graphics, 16777215, 16777215, 16777215, true);
			UiPainter.drawTextLine(this.awardTitle + " x" + this.quantity, 5 + (this.panelWidth - n >> 1) + 20 + 10, this.panelY + GameResources.fontHeight / 2 + 5, Graphics.TOP | Graphics.LEFT, 0, 16777215, graphics);
			this.nameList.paint(15, this.panelY + 2 * GameResources.fontHeight, 0, this.nameList.getLineCount(), graphics, -1, false);
			if (this.hasSecond != 0) {
				this.secondList.paint(15, this.panelY + (2 + this.nameList.getLineCount()) * GameResources.fontHeight, 0, this.secondList.getLineCount(), graphics, -1, false);
			}
			UiPainter.drawTextLine("'0 'Key \u0111\u1ec3 xem chi ti\u1ebft m\u1eb7t h\u00e0ng", 120, this.panelY + this.panelHeight - 2 * GameResources.fontHeight - GameResources.fontHeight / 2 - 5, Graphics.TOP | Graphics.HCENTER, 0, 1389384, graphics);
			UiPainter.drawSplitFooter(this.panelY + this.panelHeight - GameResources.fontHeight - GameResources.fontHeight / 2, "X\u00e1c \u0111\u1ecbnh", null, graphics);
			return;
		}
		UiPainter.drawTitleScreen(this.errorMessage, graphics);
	}
	public final void paintCountdown(final Graphics graphics, final int n, final int n2) {
		if (this.awardImage == null) {
			this.awardImage = GameUtil.loadImage("/ui/award.png");
		}
		graphics.drawImage(this.awardImage, 147, 30, 20);
		final int n3 = 30 + this.awardImage.getHeight() + 5;
		final int n4 = 137;
		final int n5 = n3;
		final int n6 = n4;
		final Graphics graphics2 = graphics;
		final AwardScreen awardScreen = this;
		if (awardScreen.confirmed) {
			if (awardScreen.timeoutSeconds == -1) {
				return;
			}
		}
		final long now = GameUtil.now();
		final int n7;
		if ((n7 = (int) (awardScreen.deadline - now)) <= 0) {
			UiPainter.drawTimeHms(0L, graphics2, n6, n5);
			return;
		}
		// Above 10 seconds the time is drawn on every frame. In the last 10 seconds it is drawn
		// only on frames where frameTick % 3 is 0, so with 5000 ms left it shows on one frame in
		// three.
		if (n7 > 10000 || GameContext.frameTick % 3 == 0) {
			UiPainter.drawTimeHms(n7, graphics2, n6, n5);
		}
	}
	public final void releasePanels() {
		if (this.stage == 0) {
			if (this.awardImage == null) {
				this.awardImage = GameUtil.loadImage("/ui/award.png");
			}
			this.nameList = new TextLayout(this.awardName, ColorPalette.frameColor, (short) (this.panelWidth - 20));
			if (this.secondaryName != null) {
				this.secondList = new TextLayout(this.secondaryName, ColorPalette.frameColor, (short) (this.panelWidth - 20));
			}
			// The panel is five font rows tall plus one row per wrapped line. With fontHeight 16
			// and three name lines the height is 128, and panelY = (320 - 128) / 2 - 20 = 76.
			this.panelHeight = (5 + this.nameList.getLineCount() + ((this.secondaryName == null) ? 0 : this.secondList.getLineCount())) * GameResources.fontHeight;
			this.panelY = (320 - this.panelHeight >> 1) - 20;
			if (!GameContext.iconCache.containsKey(String.valueOf(this.count))) {
				GameUtil.storeIcon(GameContext.iconCache, this.count);
			}
		}
	}
	public final void handleKey(final int n) {
		if (this.stage == 0) {
			if (this.screenManager.isBusy()) {
				return;
			}
			switch (n) {
			case -7:
			case -6:
			case -5:
				// Request 611 is sent with an empty payload, because the writer is rewound and
				// nothing is written. The previous screen then opens whatever send returns.
				if (this.hasPendingConfirm) {
					final BaseScreen2 baseScreen2 = this;
					baseScreen2.setMode(GameContext.MODE_WAITING);
					baseScreen2.painter.rewind();
					baseScreen2.dialogs.send(611, baseScreen2.painter.toByteArray());
					this.openScreen((short) this.screenManager.previousScreen);
					break;
				}
				this.openScreen((short) this.screenManager.previousScreen);
				break;
			// Key code 48 is the '0' key. It asks for the item's detail view and stores the title
			// and icon for it.
			case 48:
				this.game.requestItemView((byte) 4, this.awardType, this.awardId);
				this.game.detailName = this.awardTitle;
				this.game.detailIcon = this.count;
				break;
			}
			return;
		}
		this.goToDefault();
	}
	public final void handleResponse(final int n) {
		switch (n) {
		case 610:
			this.openScreen((short) 173);
			break;
		case 611:
			// With no timeout the claim ends at once. clearPanels also resets confirmed and
			// timeoutSeconds, so no deadline is set below.
			if (this.timeoutSeconds == -1 && this.confirmed) {
				this.game.busy = false;
				this.confirmed = false;
				this.clearPanels();
			}
			if (this.confirmed) {
				this.deadline = GameUtil.now();
				this.deadline += (long) (this.timeoutSeconds * 1000);
				break;
			}
			break;
		}
	}
	public final void readResponse(final int n) {
		switch (n) {
		case 610: {
			final AwardScreen awardScreen = this;
			awardScreen.setMode(GameContext.MODE_READY);
			// A leading byte of 1 means award fields follow. Any other value means an error string
			// follows, and busy is released.
			if (awardScreen.renderer.readByte() == 1) {
				awardScreen.count = awardScreen.renderer.readShort();
				awardScreen.awardTitle = awardScreen.renderer.readString();
				awardScreen.quantity = awardScreen.renderer.readByte();
				awardScreen.awardName = awardScreen.renderer.readString();
				awardScreen.awardId = awardScreen.renderer.readInt();
				awardScreen.awardType = awardScreen.renderer.readByte();
				awardScreen.hasSecond = awardScreen.renderer.readByte();
				if (awardScreen.hasSecond == 1) {
					awardScreen.secondaryName = awardScreen.renderer.readString();
				} else {
					awardScreen.secondaryName = null;
				}
				awardScreen.hasPendingConfirm = awardScreen.renderer.readBoolean();
				awardScreen.stage = 0;
				break;
			}
			awardScreen.errorMessage = awardScreen.renderer.readString();
			awardScreen.game.busy = false;
			awardScreen.stage = 1;
			break;
		}
		case 611: {
			final AwardScreen awardScreen = this;
			awardScreen.setMode(GameContext.MODE_READY);
			// Only a confirmed reply carries a timeout. It also marks the game busy, which
			// handleResponse(611) releases only when the timeout is -1.
			awardScreen.confirmed = awardScreen.renderer.readBoolean();
			if (awardScreen.confirmed) {
				awardScreen.timeoutSeconds = awardScreen.renderer.readInt();
				awardScreen.game.busy = true;
				break;
			}
			break;
		}
		}
	}
	public final boolean requestAward() {
		this.setMode(GameContext.MODE_WAITING);
		this.painter.rewind();
		return this.dialogs.send(610, this.painter.toByteArray());
	}
	/**
	 * Drops the award data, layouts and image, and sets count, awardType, awardId and
	 * timeoutSeconds to -1. It leaves stage, hasSecond and hasPendingConfirm as they are.
	 */
	protected final void clearPanels() {
		super.clearPanels();
		this.awardTitle = null;
		this.quantity = 0;
		this.count = -1;
		this.awardName = null;
		this.awardType = -1;
		this.awardId = -1;
		this.errorMessage = null;
		this.deadline = 0L;
		this.confirmed = false;
		this.timeoutSeconds = -1;
		this.nameList = null;
		this.awardImage = null;
		this.secondaryName = null;
		this.secondList = null;
	}
}
