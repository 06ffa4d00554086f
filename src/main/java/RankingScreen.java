/*
 * Shows a received list of players with amounts and lets the user view a player or choose a bet
 * for one. readResponse fills the parallel id, name and amount arrays, and releasePanels builds
 * the table from them. handleKey moves between the list, the option menu, the info panel and the
 * amount menu held in state. showMessage asks for confirmation, and placeBet sends the chosen
 * amount through sendBet.
 */
import javax.microedition.lcdui.Graphics;

public final class RankingScreen extends BaseScreen2 {
	// State IDs: 0=Ranking list, 1=Option menu, 2=Info panel, 3=Bet amount menu
	public byte state;
	/**
	 * ids, names and bets are parallel arrays with one entry per ranking row.
	 */
	private int[] ids;
	private String[] names;
	private int[] bets;
	public long startTime;
	public long endTime;
	public int selectedIndex;

	public RankingScreen(GameContext game) {
		super(game);
		startTime = 0L;
		state = 0;
		selectedIndex = 0;
	}


	public final void paint(Graphics g) {
		switch (state) {
		case 2:
			screenManager.paint(g);
			return;
		default:
			UiPainter.drawHeaderScreen("Danh s"+'\u00e1'+"ch trong t"+'\u00e1'+"m c"+'\u1EA7'+"u th"+'\u1EE7'+" cu"+'\u1ED1'+"i c"+'\u00f9'+"ng", g);
			if (textPanel != null) {
				textPanel.paint(g);
			}

			if (state == 1 || state == 3) {
				if (popup != null) {
					popup.paint(g);
				}
			}

		}
	}

	public final void releasePanels() {
		showTextPanel("/data/ui/commList2.bin");
		TableView table = screenManager.getCell(0);
		table.setHeaders(new String[] { "Ch"+'\u1ECD'+"n t"+'\u00ea'+"n ng"+'\u01b0'+"\u1EDD"+'\u0069'+" ch"+'\u01a1'+'\u0069', "Th"+'\u1EE7'+" "+'\u0110'+"\u1EB3"+'\u006E'+"g C"+'\u1EA5'+"p" });
		// Needs names and bets from readResponse; the table gets one row per name and two columns
		// of equal half width.
		String rowData[][] = new String[names.length][table.getColumnCount()];
		int colorData[][] = new int[names.length][table.getColumnCount()];
		short columnWidths[] = { (short) (table.width >> 1), (short) (table.width >> 1) };
		table.setColumnWidths(columnWidths, table.width);
		for (int j = 0; j < rowData.length; j++) {
			rowData[j][0] = names[j];
			rowData[j][1] = String.valueOf(bets[j]);
			colorData[j][0] = 14327619;
			colorData[j][1] = 14327619;
		}

		table.setRows(null, rowData, colorData, null);
		textPanel.setFocusId(table.style);
		textPanel.navMode = 2;
	}

	public final void handleKey(int key) {
		switch (state) {
		case 0: // '\0'
			textPanel.handleKey(key);
			switch (key) {
			case -5:
			case -6:
				showOptions(new String[] { "Xem", "\u0110\u1eb7t c\u01b0\u1ee3c" }); // Xem, Dat cuoc
				state = 1;
				// The row is remembered so that the later view or bet refers to it.
				selectedIndex = screenManager.getCell(0).getSelectedIndex();
				break;
			case -7:
				goToDefault();
				break;
			}
			break;

		case 1: // '\001'
			popup.handleKey(key);
			switch (popup.getResult()) {
			case -2:
				state = 0;
				break;
			case 0: // '\0'
				game.requestPlayerInfo(names[selectedIndex], ids[selectedIndex]);
				break;
			case 1: // '\001'
				showOptions(new String[] { "M\u01b0\u1eddi ng\u00e0n", "Ba m\u01b0\u01a1i ngh\u00ecn", "N\u0103m m\u01b0\u01a1i ngh\u00ecn", "Kh\u00e1c" });
				state = 3;
				break;
			}
			break;

		case 2: // '\002'
			screenManager.processKey(key);
			if (-7 == key || -6 == key || -5 == key) {
				state = 0;
				// Going back to the list rebuilds the table from the stored arrays.
				releasePanels();
			}
			break;
			
		case 3: // '\003' Bet amount selection
			popup.handleKey(key);
			switch (popup.getResult()) {
			case -2:
				state = 0;
				break;
			case 0: // '\0' 10k
			case 1: // '\001' 30k
			case 2: // '\002' 50k
				// Message 598 asks the user to confirm the amount: 10000, 30000 or 50000.
				showMessage("Có hay không để xác định đặt cược"+getBetAmount(popup.selectedIndex)+"Vàng?", 598);
				break;
			case 3: // '\003' Other amount
				// The last option opens channel 34 instead of using a fixed amount.
				screenManager.openChannel(34, false, null, 0);
				break;
			}
			break;
		}
	}
	

	
	/**
	 * Maps menu options 0-2 to amounts; any other index gives 0.
	 */
	private static int getBetAmount(int optionIndex) {
		if (optionIndex == 0) return 10000;
		if (optionIndex == 1) return 30000;
		if (optionIndex == 2) return 50000;
		return 0;
	}
	
	/**
	 * Sends the amount times 100, so option 0 sends 1000000. The row index goes out as the type
	 * field, and the player's unit id as the last field.
	 */
	public final void placeBet() {
		int betAmount = getBetAmount(popup.selectedIndex) * 100;
		sendBet(selectedIndex, betAmount, game.hero.unitId);
	}

	public final void handleMessage(int messageType) {
		switch (messageType) {
		case 597:
			openScreen((short) 174);
			break;
		}
	}

	public final void readResponse(int dataId) {
		switch (dataId) {
		case 597: // Response data for bet ranking
			int count;
			// Each row is read as an id int, a name string and an amount int. A count of 0 or less
			// leaves the previous arrays and mode unchanged.
			if ((count = renderer.readInt()) > 0) {
				setMode(GameContext.MODE_READY);
				ids = new int[count];
				names = new String[count];
				bets = new int[count];
				for (int i = 0; i < count; i++) {
					ids[i] = renderer.readInt();
					names[i] = renderer.readString();
					bets[i] = renderer.readInt();
				}
			}
			break;

		}
	}

	public final boolean sendBet(int type, int amount, int characterId) {
		// Rewinding first drops anything written earlier, so the payload holds exactly the three
		// ints sent with request 617.
		painter.rewind();
		painter.writeInt(type);
		painter.writeInt(amount);
		painter.writeInt(characterId);
		return dialogs.send(617, painter.toByteArray());
	}

	protected final void clearPanels() {
		super.clearPanels();
		ids = null;
		names = null;
		bets = null;
		selectedIndex = 0;
	}
}
