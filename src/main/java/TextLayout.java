/*
 * Lays out marked-up text for drawing, splitting it into colored and optionally linked pieces
 * placed on wrapped lines. The constructor runs parseMarkup once for each "\r\n" paragraph.
 * parseTag and addColorSpan cut a paragraph into segments, the segments are joined, and buildLines
 * maps each segment onto the lines that TextUtil.wrapByWidth produces. The results are the
 * parallel lists lineTexts and lineInfos plus markRanges, which paint reads to draw the visible
 * lines and underline linked pieces. release drops all of these, after which paint cannot run.
 */
import app.game.data.ChoiceOptions;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class TextLayout {
    /**
     * Color for untagged text and for tags without a usable color; paint also uses it for pieces
     * whose stored color is negative.
     */
    private int defaultColor;
    /**
     * Text of the paragraph being laid out; for marked-up paragraphs it is the concatenation of
     * all segments with the tags removed, and the character positions in segmentBounds and
     * lineRanges refer to it.
     */
    private String currentLine = "";
    private String[] segments = null;
    /**
     * One {segment index, color} pair per segment of the current paragraph, copied from
     * colorSpanList.
     */
    private int[][] segmentColors = null;
    /**
     * One {segment index, link id} pair per linked segment of the current paragraph.
     */
    private short[][] segmentLinks = null;

	/**
	 * Collects the segmentLinks entries of all paragraphs; their segment indexes restart at 0 in
	 * each paragraph.
	 */
	Vector linkRanges = new Vector();
	/**
	 * Gets an entry for each "|a=" value that ends with "|": either a two-string array taken from
	 * the "@"-separated parts, or null.
	 */
	Vector linkTargets = new Vector();

    /**
     * {first, last} character index of each segment in currentLine; an empty segment gets last =
     * first - 1.
     */
    private short[][] segmentBounds = null;
    private short wrapWidth = 0;
    /**
     * Running total of wrapped lines in the paragraphs already laid out; buildLines adds it to
     * per-paragraph line numbers so that each paragraph continues below the previous one.
     */
    private int lineCount = 0;
    public int scrollIndex = 0;
    /**
     * Parse cursor where the next "<#" and "</#>" searches start; setting it to -1 ends the tag
     * loop.
     */
    private int searchPos = 0;
    /**
     * Start of the text not yet stored as a segment.
     */
    private int segmentStart = 0;
    /**
     * Position of the "<#" being parsed; the tag header starts two characters after it.
     */
    private int tagStart = 0;
    /**
     * Per-paragraph builders; parseMarkup copies them into arrays and then empties them.
     */
    private Vector segmentTexts = new Vector();
    private Vector colorSpanList = new Vector();
    private Vector linkSpanList = new Vector();
    /**
     * Text of each drawn piece; entry i belongs with entry i of lineInfos.
     */
    private Vector lineTexts = new Vector();
    // Mỗi phần tử: {độ lệch x, y, màu, số dòng}
    Vector lineInfos = new Vector();

	/**
	 * One Vector per linked segment, holding the lineInfos indexes of that segment's pieces in
	 * increasing order.
	 */
	Vector markRanges[];

    /**
     * Collects the link Vectors from buildLines across all paragraphs until parseMarkup copies
     * them into markRanges.
     */
    private Vector pendingMarks = new Vector();

    /**
     * Khởi tạo đối tượng TextLayout, phân tích chuỗi văn bản thành các đoạn hiển thị với màu sắc và thẻ liên kết.
     * @param displayText Chuỗi văn bản cần hiển thị
     * @param defaultColor Màu mặc định
     * @param maxCharsPerLine Giá trị dùng để ngắt dòng
     */
    public TextLayout(String displayText, int defaultColor, short maxCharsPerLine) {
        wrapWidth = maxCharsPerLine;
        this.defaultColor = defaultColor;
        parseMarkup(displayText);
        scrollIndex = 0;
    }

    /**
     * Phân tích chuỗi văn bản thành các đoạn có màu sắc và liên kết, xử lý các thẻ đặc biệt và ngắt dòng.
     * @param displayText Chuỗi văn bản cần phân tích
     */
    private void parseMarkup(String displayText) {
        displayText = TextUtil.applyReplacements(displayText);

        String[] paragraphs = TextUtil.split(displayText, "\r\n");
        // A null split result counts as zero paragraphs, which leaves the layout empty.
        int paragraphCount = null == paragraphs ? 0 : paragraphs.length;
        for (byte b = 0; b < paragraphCount; b = (byte) (b + 1)) {
            // Per-paragraph state is reset here, while lineCount, linkRanges, linkTargets,
            // lineTexts, lineInfos and pendingMarks keep growing across paragraphs.
            currentLine = "";
            segments = null;
            segmentColors = null;
            segmentLinks = null;
            segmentBounds = null;
            searchPos = 0;
            segmentStart = 0;
            tagStart = 0;
            String paragraph = paragraphs[b];
            // A paragraph without "<#" keeps segmentBounds null, which sends buildLines down its
            // single-color path.
            if (paragraph.indexOf("<#") == -1) {
                currentLine = paragraph;
            } else {
                while (searchPos != -1) {
                    tagStart = paragraph.indexOf("<#", searchPos);
                    if (tagStart != -1) {
                        // Text between the end of the previous segment and this tag is first
                        // stored as a default-colored segment, so segment order follows text
                        // order.
                        if (tagStart > segmentStart) {
                            addColorSpan(defaultColor);
                            segmentTexts.addElement(paragraph.substring(segmentStart, tagStart));
                            parseTag(paragraph);
                        } else {
                            parseTag(paragraph);
                        }
                    } else {
                        searchPos = tagStart;
                    }
                }
                // Text after the last tag becomes a final default-colored segment.
                if (segmentStart < paragraph.length()) {
                    addColorSpan(defaultColor);
                    segmentTexts.addElement(paragraph.substring(segmentStart, paragraph.length()));
                }

                segments = new String[segmentTexts.size()];
                segmentBounds = new short[segmentTexts.size()][2];
                for (int i = 0; i < segmentTexts.size(); i++) {
                    segments[i] = (String) segmentTexts.elementAt(i);
                    currentLine = new StringBuffer().append(currentLine).append(segments[i]).toString();
                    // Example: segments "Hi " and "Bob" give currentLine "Hi Bob" with bounds
                    // {0,2} and {3,5}.
                    segmentBounds[i][0] = (short) (currentLine.length() - segments[i].length());
                    segmentBounds[i][1] = (short) (currentLine.length() - 1);
                }
                // addColorSpan runs right before each segment is added, so entry i here belongs to
                // segment i; buildLines relies on this when it reads segmentColors[segmentId].
                segmentColors = new int[colorSpanList.size()][];
                for (int i = 0; i < colorSpanList.size(); i++) {
                    segmentColors[i] = (int[]) colorSpanList.elementAt(i);
                }
                segmentLinks = new short[linkSpanList.size()][];
                for (int i = 0; i < linkSpanList.size(); i++) {
                    segmentLinks[i] = (short[]) linkSpanList.elementAt(i);
                    linkRanges.addElement(segmentLinks[i]);
                }
                // The builders are emptied so that the next paragraph's segment indexes start
                // again at 0.
                segmentTexts.removeAllElements();
                colorSpanList.removeAllElements();
                linkSpanList.removeAllElements();
            }
            // buildLines must run before lineCount grows, because it numbers this paragraph's
            // lines from the old total.
            buildLines();
            // The line count comes from the same wrap-and-join that the single-color path uses.
            lineCount += TextUtil.joinEqualsTokens(TextUtil.wrapByWidth(currentLine, wrapWidth)).length;
        }
        markRanges = new Vector[pendingMarks.size()];
        for (int i = 0; i < markRanges.length; i++) {
            markRanges[i] = (Vector) pendingMarks.elementAt(i);
        }

        // Only layout results survive parsing; the per-paragraph arrays are released here.
        pendingMarks.removeAllElements();
        segments = null;
        segmentColors = null;
        segmentLinks = null;
        segmentBounds = null;
    }

    public final int getLineCount() {
        return lineCount;
    }

    /**
     * Phân tích các thẻ đặc biệt trong đoạn văn bản như màu sắc, liên kết.
     * @param displayText Chuỗi văn bản cần phân tích
     */
    private void parseTag(String displayText) {
        int closeTagIndex;
        // If there is no closing "</#>", one is appended to a local copy, so an unclosed tag runs
        // to the end of the paragraph.
        if ((closeTagIndex = displayText.indexOf("</#>", searchPos)) < 0) {
            closeTagIndex = (displayText = new StringBuffer().append(displayText).append("</#>").toString()).indexOf("</#>", searchPos);
        }
        if (closeTagIndex > 0) {
            int endTagIndex;
            // The header runs from "<#" to "$>", and the shown text follows up to "</#>"; if "$>"
            // is missing, no segment is stored, but the cursors still move past the closing tag.
            if ((endTagIndex = displayText.indexOf("$>", searchPos)) > 0) {
                String tagContent = displayText.substring(tagStart + 2, endTagIndex);

                int[] linkInfo = new int[2]; // 0-color, 1 -data
                int colorIndex = tagContent.indexOf("|c=");
                int linkIndex = tagContent.indexOf("|a=");

                // A header with neither "|c=" nor "|a=" gets a null linkInfo and is drawn in the
                // default color.
                if (null != (linkInfo = (colorIndex == -1 && linkIndex == -1) ? null : linkInfo)) {
                    if (colorIndex == -1) {
                        linkInfo[0] = -1;
                    } else {
                        int nextSep;
                        // Each value must end with "|"; without it the value is ignored by setting
                        // it to -1.
                        if ((nextSep = tagContent.indexOf("|", colorIndex + 3)) == -1) 
							linkInfo[0] = -1;
                        else {
                            // Example: header "|c=2|" gives colorIndex 0 and nextSep 4, so "2" is
                            // parsed and colorMap[2] becomes the color; a non-numeric value makes
                            // parseInt throw NumberFormatException out of the constructor.
                            linkInfo[0] = Integer.parseInt(tagContent.substring(colorIndex + 3, nextSep), 10);
                            if (linkInfo[0] >= 0 && linkInfo[0] < ChoiceOptions.colorMap.length) {
                                linkInfo[0] = ChoiceOptions.colorMap[linkInfo[0]];
                            } else {
                                // Color indexes outside colorMap fall back to the fixed value 17.
                                linkInfo[0] = 17;
                            }
                        }
                    }

                    if (linkIndex == -1) {
                        linkInfo[1] = -1;
                    } else {
                        int nextSep;
                        if ((nextSep = tagContent.indexOf("|", linkIndex + 3)) == -1) 
							linkInfo[1] = -1;
                        else {
                            String[] dataParts;
                            // The "|a=" value is split on "@": part 0 is parsed as the link id,
                            // and parts 1 and 2 go into linkTargets.
                            if ((dataParts = TextUtil.split(tagContent.substring(linkIndex + 3, nextSep), "@")) == null) {
                                // A null split result gives link id 0 and a null target.
                                linkInfo[1] = 0;
                                linkTargets.addElement(null);
                            } else {
                                if (dataParts.length > 1) {
                                    String[] linkData = new String[2];
                                    linkData[0] = dataParts[1];
                                    linkData[1] = dataParts[2];
									linkTargets.addElement(linkData);
                                } else 
            						linkTargets.addElement(null);
                                linkInfo[1] = Integer.parseInt(dataParts[0]);
                            }
                        }
                    }
                }
                if (null != linkInfo) {
                    if (linkInfo[0] != -1) {
                        addColorSpan(linkInfo[0]);
                    } else 
						addColorSpan(defaultColor);
					// The link entry pairs the index this segment is about to take with its id; an
					// id of -1 adds no entry.
					if (linkInfo[1] != -1) {
						short[] linkEntry = new short[2];
						linkEntry[0] = (short) segmentTexts.size();
						linkEntry[1] = (short) linkInfo[1];
						linkSpanList.addElement(linkEntry);
					}
                } else 
					addColorSpan(defaultColor);
                // The segment text lies between "$>" and "</#>", with the tag markup excluded.
                segmentTexts.addElement(displayText.substring(endTagIndex + 2, closeTagIndex));
            }
            // 4 is the length of "</#>"; both cursors move past it, so the next search and the
            // next plain segment start after the tag.
            segmentStart = searchPos = closeTagIndex + 4;
        }
    }

	/**
     * Thêm một phần thông tin màu sắc vào danh sách các đoạn màu.
     * @param segmentColor Màu sắc của đoạn văn bản
     */
    private void addColorSpan(int segmentColor) {
        int[] entry = new int[2];
        // The entry is read before the segment is added, so it holds the index the next segment
        // will take.
        entry[0] = segmentTexts.size();
        entry[1] = segmentColor;
		colorSpanList.addElement(entry);
    }

	/**
     * Xây dựng các dòng văn bản dựa trên các đoạn đã phân tích được và vị trí của chúng.
     */
    private void buildLines() {
        // set properties for each line
        if (segmentBounds == null) {
            // Single-color path: each wrapped line becomes one piece at x 0 in the default color.
            String[] wrappedLines = TextUtil.joinEqualsTokens(TextUtil.wrapByWidth(currentLine, wrapWidth));
            byte lineIndex = 0;
            while (lineIndex < wrappedLines.length) {
                lineTexts.addElement(wrappedLines[lineIndex]);
                int[] lineProps = new int[4];
                lineProps[0] = 0; // leftPadding
                lineProps[1] = (lineIndex + lineCount) * GameResources.fontHeight;
                lineProps[2] = this.defaultColor;
                lineProps[3] = lineIndex + lineCount;
                lineInfos.addElement(lineProps);
                lineIndex = (byte) (lineIndex + 1);
            }
        } else {
            int segmentCount = segmentBounds.length;
            int linkIndex = 0;

            String[] wrappedLines;
            int totalLines;
            // The markup path wraps without joinEqualsTokens, so lineRanges index the raw wrapped
            // lines.
            short[][] lineRanges = new short[totalLines = (wrappedLines = TextUtil.wrapByWidth(currentLine, wrapWidth)).length][2];
            // Vị trí ký tự đầu và cuối của từng dòng trong currentLine
            for (int i1 = 0; i1 < totalLines; i1++) {
                // The ranges assume that the wrapped lines follow each other in currentLine with
                // nothing dropped; for example, "Hello " and "world" give {0,5} and {6,10}.
                if (i1 == 0) {
                    lineRanges[i1][0] = (short) 0;
                    lineRanges[i1][1] = (short) (wrappedLines[i1].length() - 1);
                } else {
                    lineRanges[i1][0] = (short) (lineRanges[i1 - 1][1] + 1);
                    lineRanges[i1][1] = (short) (lineRanges[i1][0] + wrappedLines[i1].length() - 1);
                }
            }
            for (int segmentId = 0; segmentId < segmentCount; segmentId++) {
                int linkEntryIndex = segmentId;
                linkIndex = -1;
                // Linear search for this segment in segmentLinks; linkIndex stays -1 for unlinked
                // segments.
                for (int i2 = 0; i2 < this.segmentLinks.length; i2++) {
                    if (linkEntryIndex == this.segmentLinks[i2][0]) {
                        linkIndex = i2;
                        break;
                    }
                }
                int linkType = linkIndex;
                Vector linkActions = null;
                if (linkType != -1) 
					linkActions = new Vector();
				if (segmentBounds[segmentId][0] != -1) {
                    short startLine;
                    // startLine and endLine come from GameUtil.findRangeIndex over lineRanges,
                    // using the segment's first and last character positions, and are used as line
                    // indexes.
                    startLine = (short) GameUtil.findRangeIndex(lineRanges, segmentBounds[segmentId][0]);
                    short startCharOffset = (short) (segmentBounds[segmentId][0] - lineRanges[startLine][0]);
                    short endLine = (short) GameUtil.findRangeIndex(lineRanges, segmentBounds[segmentId][1]);
                    if (startLine == endLine) {
                        lineTexts.addElement(segments[segmentId]);
                        int[] segLineInfo = new int[4];
                        if (startCharOffset == 0) {
                            segLineInfo[0] = 0;
                            segLineInfo[1] = (startLine + lineCount) * GameResources.fontHeight;
                            segLineInfo[2] = this.segmentColors[segmentId][1];
                        } else {
                            // The x offset is the smallFont width of the text before the segment
                            // on its line; for example, a segment starting at 8 on line {6,10} is
                            // shifted by the width of characters 6 and 7.
                            String segmentText = currentLine.substring(lineRanges[startLine][0], segmentBounds[segmentId][0]);
                            segLineInfo[0] = GameResources.smallFont.stringWidth(segmentText);
                            segLineInfo[1] = (startLine + lineCount) * GameResources.fontHeight;
                            segLineInfo[2] = this.segmentColors[segmentId][1];
                        }
                        segLineInfo[3] = startLine + lineCount;

                        if (linkType != -1) 
							linkActions.addElement(new Integer(lineInfos.size()));
                        lineInfos.addElement(segLineInfo);
                    } else {
                        int segmentLineCount;
                        // A segment spanning several lines is split into pieces. The first runs
                        // from the segment start to the end of its line and keeps the x offset.
                        // Middle pieces are whole lines, and the last runs from its line start to
                        // the segment end; both of these start at x 0.
                        String[] segmentTestArray = new String[(segmentLineCount = endLine - startLine) + 1];
                        for (int lineIdx = 0; lineIdx <= segmentLineCount; lineIdx++) {
                            if (lineIdx == 0) {
                                segmentTestArray[lineIdx] = currentLine.substring(segmentBounds[segmentId][0], lineRanges[startLine][1] + 1);
                                int[] segLineInfo = new int[4];

                                if (startCharOffset == 0) {
                                    segLineInfo[0] = 0;
                                    segLineInfo[1] = (startLine + lineCount) * GameResources.fontHeight;
                                    segLineInfo[2] = this.segmentColors[segmentId][1];
                                } else {
                                    String segmentText = currentLine.substring(lineRanges[startLine][0], segmentBounds[segmentId][0]);
                                    segLineInfo[0] = GameResources.smallFont.stringWidth(segmentText);
                                    segLineInfo[1] = (startLine + lineCount) * GameResources.fontHeight;
                                    segLineInfo[2] = this.segmentColors[segmentId][1];
                                }
                                segLineInfo[3] = startLine + lineCount;

                                // The index is taken before addElement, so it is the index of this
                                // piece.
                                if (linkType != -1) 
									linkActions.addElement(new Integer(lineInfos.size()));
                                lineInfos.addElement(segLineInfo);
                            } else if (lineIdx == segmentLineCount) {
                                segmentTestArray[lineIdx] = currentLine.substring(lineRanges[endLine][0], segmentBounds[segmentId][1] + 1);
                                int[] segLineInfo;
                                (segLineInfo = new int[4])[0] = 0;
                                segLineInfo[1] = (endLine + lineCount) * GameResources.fontHeight;
                                segLineInfo[2] = this.segmentColors[segmentId][1];
                                segLineInfo[3] = endLine + lineCount;

                                if (linkType != -1) 
									linkActions.addElement(new Integer(lineInfos.size()));
                                lineInfos.addElement(segLineInfo);
                            } else {
                                segmentTestArray[lineIdx] = currentLine.substring(lineRanges[startLine + lineIdx][0], lineRanges[startLine + lineIdx][1] + 1);
                                int[] segLineInfo;
                                (segLineInfo = new int[4])[0] = 0;
                                segLineInfo[1] = (startLine + lineIdx + lineCount) * GameResources.fontHeight;
                                segLineInfo[2] = this.segmentColors[segmentId][1];
                                segLineInfo[3] = startLine + lineIdx + lineCount;

                                if (linkType != -1) 
									linkActions.addElement(new Integer(lineInfos.size()));
                                lineInfos.addElement(segLineInfo);
                            }
                        }
                        // paint pairs lineTexts entry i with lineInfos entry i, so the texts added
                        // here must match, one for one, the entries added above.
                        String[] wrappedSegLines = TextUtil.joinEqualsTokens(segmentTestArray);

                        byte segLineIndex = 0;
                        while (segLineIndex < wrappedSegLines.length) {
                            lineTexts.addElement(wrappedSegLines[segLineIndex]);
                            segLineIndex = (byte) (segLineIndex + 1);
                        }
                    }
                }

                // Each linked segment adds one Vector of piece indexes, which later becomes one
                // markRanges group.
                if (linkType != -1) 
					pendingMarks.addElement(linkActions);
            }
        }
    }

	/**
	 * Draws the pieces whose line number lies between firstDrawedLine and lastDrawedLine, shifted
	 * up so that firstDrawedLine lands at y. A currentMarkGroup of -1 underlines pieces of any
	 * link group; otherwise only that group is underlined. align centers each line on x.
	 */
	public final int paint(int x, int y, int firstDrawedLine, int lastDrawedLine, Graphics g, int currentMarkGroup, boolean align) {
		int totalLines = lineTexts.size();
		int xx = x;
		for (int lineIdx = 0; lineIdx < totalLines; lineIdx++) {
			int[] lineInfo;
			if ((lineInfo = (int[]) lineInfos.elementAt(lineIdx))[3] > lastDrawedLine || lineInfo[3] < firstDrawedLine)
				continue;
			if (0 > lineInfo[2]) {
				g.setColor(this.defaultColor);
			} else {
				g.setColor(lineInfo[2]);
			}
			if (align) {
				int lineNo = lineInfo[3];
				StringBuffer sb = new StringBuffer();
				// Centering sums the widths of all pieces that share this line number; for
				// example, a total of 80 at x 120 gives xx 80.
				for (int i = 0; i < lineTexts.size(); i++) {
					int[] sp;
					if ((sp = (int[]) lineInfos.elementAt(i))[3] == lineNo) {
						String txt = (String) lineTexts.elementAt(i);
						sb.append(txt);
					}
				}
				xx = x - (GameResources.smallFont.stringWidth(sb.toString()) >> 1);
			}
			{			
				UiPainter.drawTextWithNumbers(g, (String) lineTexts.elementAt(lineIdx), lineInfo[0] + xx, lineInfo[1] + y - GameResources.fontHeight * firstDrawedLine);
				int drawedMarkGroup = currentMarkGroup;
				int segmentId = lineIdx;
				// The lineTexts index is passed as the segment id, matching the piece indexes
				// stored in markRanges.
				boolean markSegment = drawedMarkGroup != -1 ? isMarkedIn(segmentId, drawedMarkGroup) : isMarked(segmentId);
				if (markSegment) {
					g.setColor(16724737);
					// The underline sits one fontHeight below the piece's top and spans its
					// smallFont width.
					g.drawLine(lineInfo[0] + xx, lineInfo[1] + GameResources.fontHeight + y - GameResources.fontHeight * firstDrawedLine,
							lineInfo[0] + xx + GameResources.smallFont.stringWidth((String) lineTexts.elementAt(lineIdx)),
							lineInfo[1] + GameResources.fontHeight + y - GameResources.fontHeight * firstDrawedLine);
				}
			}
		}
		// The returned height counts every piece in lineTexts, not distinct line numbers.
		return totalLines * GameResources.fontHeight;
	}

	private boolean isMarked(int lineIdx) {
        boolean marked = false;
        int markGroupCount = markRanges.length;
        for (int markGroupIdx = 0; markGroupIdx < markGroupCount; markGroupIdx++) {
            // True as soon as any group contains the piece index.
            if (isMarkedIn(lineIdx, markGroupIdx)) {
                marked = true;
                break;
            }
        }

        return marked;
    }

    private boolean isMarkedIn(int lineIdx, int markGroupIdx) {
        int i = 0;

        // Each group counts as one span from its first to its last stored index; with no groups
        // the result is false.
        return (null != markRanges && markRanges.length > 0) ? (lineIdx >= ((Integer) markRanges[markGroupIdx].elementAt(0)).intValue() && lineIdx <= ((Integer) markRanges[markGroupIdx].lastElement()).intValue()) : false;
    }

    /**
     * paint must not be called after release, because lineTexts and lineInfos become null.
     */
    public final void release() {
        linkSpanList = null;
		markRanges = null;
		linkTargets = null;
        linkRanges = null;

		segmentLinks = null;
		pendingMarks = null;
		segmentColors = null;
		segmentBounds = null;
		segments = null;

		currentLine = null;

        lineTexts = null;
        lineInfos = null;
	}
}
