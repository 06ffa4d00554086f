/*
 * Holds one chat message and prepares it for drawing. parse builds the full text from a bracketed
 * colour name, an optional "prefix:" and the body, wraps it into RichTextLayout lines, and
 * precomputes keyword highlight segments in three parallel Vectors: text, position and [colour,
 * keyword index, line]. paintLines draws a range of wrapped lines and then overlays each visible
 * keyword segment with an underline. Keywords and their colours must be allocated and filled
 * before parse is called. Item arrays feed only getItemNames and getItemIds.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.game.data.ChoiceOptions;

/**
 * 聊天消息对象 — 封装一条聊天内容及其渲染信息
 */
public final class ChatPanel {
	/** 消息颜色索引 */
	byte colorKey;
	/** 覆盖颜色值。-1 表示不使用覆盖颜色 */
	int overrideColor = -1;
	/** 是否使用高亮颜色 */
	boolean highlighted = false;
	byte wrapMode = 0;
	byte fontSize = 0;
	short maxWidth = -1;
	int scrollOffset = 0;
	int lineIndex = 0;
	/** 消息前缀文本 */
	String prefix = "";
	byte textAlign = 3;
	int charCount = 0;
	/** 完整文本（由 parse 生成） */
	String fullText = null;
	/** 每行的富文本布局（由 parse 生成） */
	RichTextLayout[] segments;
	/** 关键字列表 */
	String[] keywords = null;
	/** 物品列表 */
	ItemDef[] items = null;
	/** 关键字对应的绘制颜色（与 keywords 一一对应） */
	int[] keywordIds = null;
	/** 与 items 一一对应 */
	int[] itemIds = null;

	/** 关键字渲染片段位置（存储 [x, y] 坐标对） */
	private Vector segmentTexts;
	/** 关键字渲染片段文本 */
	private Vector segmentRects;
	/** 关键字渲染片段信息（存储 [颜色, 关键字索引, 行号]） */
	private Vector segmentMeta;
	/** 绘制计数 */
	private int paintCount = 0;
	byte firstLine = 0;
	/** 总行数 */
	byte totalLines = 0;
	byte gapSize = 2;
	byte flagBits = 0;

	/**
	 * Read once from ChoiceOptions.palette when the class is initialised.
	 */
	public static final int DEFAULT_BG_COLOR = ChoiceOptions.palette[7];
	public static byte defaultStyle = 0;
	public static long lastTick = 0L;

	/**
	 * 构造函数 — 初始化片段存储
	 */
	public ChatPanel() {
		segmentTexts = new Vector();
		segmentRects = new Vector();
		segmentMeta = new Vector();
		paintCount = 0;
	}

	/**
	 * 分配关键字数组
	 * @param count 关键字数量
	 */
	public final void allocateKeywords(int count) {
		// A count of zero or less nulls both arrays, which makes parse and paintLines skip keyword
		// handling entirely. keywordIds must be filled to match keywords index for index.
		if (count <= 0) {
			keywords = null;
			keywordIds = null;
		} else {
			keywords = new String[count];
			keywordIds = new int[count];
		}
	}

	/**
	 * 分配物品数组
	 * @param count 物品数量
	 */
	public final void allocateItems(int count) {
		if (count <= 0) {
			items = null;
			itemIds = null;
		} else {
			items = new ItemDef[count];
			itemIds = new int[count];
		}
	}

	/**
	 * 分配所有数组
	 * @param count 数组大小
	 */
	public final void allocateAll(int count) {
		// All four arrays get the same length, so keyword i and item i share an index.
		if (count <= 0) {
			items = null;
			itemIds = null;
			keywords = null;
			keywordIds = null;
		} else {
			items = new ItemDef[count];
			itemIds = new int[count];
			keywords = new String[count];
			keywordIds = new int[count];
		}
	}

	/**
	 * 解析文本，提取关键字并生成渲染片段
	 * @param text 原始文本
	 */
	public final void parse(String text) {
		// 构建完整文本：[颜色名] + 前缀: + 文本
		StringBuffer buf = new StringBuffer();
		// colorKey indexes ChoiceOptions.names here and ChoiceOptions.palette in paintLines, so
		// both arrays must cover it. For example, the colour name "X", prefix "Bob" and text "hi"
		// give "[X]Bob:hi".
		buf.append("[" + ChoiceOptions.names[this.colorKey] + "]");
		
		if(!TextUtil.isBlank(this.prefix)){
			buf.append(this.prefix + ":");
		}
		buf.append(text);
		
		this.fullText = buf.toString();

		// 替换特殊字符占位符
		String replaced = TextUtil.applyReplacements(this.fullText);

		// 按宽度 230 换行
		String[] lines = null;
		// Line ranges below are built by summing line lengths, so keyword positions line up only
		// when these lines together match replaced character for character.
		lines = TextUtil.joinEqualsTokens(TextUtil.wrapByWidth(replaced, 230));

		// 为每行创建 RichTextLayout
		int lineCount = lines.length;
		this.segments = new RichTextLayout[lineCount];
		int i = 0;
		for (; i < lineCount; i++) {
			this.segments[i] = new RichTextLayout(lines[i]);
		}

		// 解析关键字位置
		if (this.keywords != null) {
			int keywordCount = this.keywords.length;
			Hashtable keywordEndIndex = new Hashtable();
			int[][] keywordRanges = new int[keywordCount][2];

			// 查找每个关键字在文本中的位置
			for (i = 0; i < keywordCount; i++) {
				// Repeated keywords resume searching just after the previous match, with the next
				// start stored as a string. For example, keywords {"a","a"} in "xaya": the first
				// "a" is found at 1, and "2" is stored. The second search is indexOf("a", 2),
				// which gives 3.
				if (keywordEndIndex.containsKey(this.keywords[i])) {
					// 已经查找过，从上次结束位置继续查找
					keywordRanges[i][0] = replaced.indexOf(
						this.keywords[i],
						Integer.parseInt((String)keywordEndIndex.get(this.keywords[i]))
					);
					// When the keyword is not found, the start is -1 and the computed end is
					// meaningless. The segment loop skips any start of -1, and the stored resume
					// point is left unchanged.
					keywordRanges[i][1] = keywordRanges[i][0] + this.keywords[i].length() - 1;
					if (keywordRanges[i][0] != -1) {
						// 成功找到，更新结束索引
						keywordEndIndex.put(
							this.keywords[i],
							String.valueOf(keywordRanges[i][1] + 1)
						);
					}
				} else {
					// 首次查找
					keywordRanges[i][0] = replaced.indexOf(this.keywords[i]);
					keywordRanges[i][1] = keywordRanges[i][0] + this.keywords[i].length() - 1;
					if (keywordRanges[i][0] != -1) {
						// 成功找到，记录结束索引
						keywordEndIndex.put(
							this.keywords[i],
							String.valueOf(keywordRanges[i][1] + 1)
						);
					}
				}
			}

			// 计算每行的字符索引范围
			short[][] lineIndexRanges = new short[lines.length][2];
			// Ranges are inclusive and cumulative. For example, lines of lengths 5 and 4 give
			// [0,4] and [5,8].
			i = 0;
			for (; i < lineIndexRanges.length; i++) {
				if (i == 0) {
					// 第一行从 0 开始
					lineIndexRanges[i][0] = 0;
					lineIndexRanges[i][1] = (short)(lines[i].length() - 1);
				} else {
					// 后续行接在前一行之后
					lineIndexRanges[i][0] = (short)(lineIndexRanges[i - 1][1] + 1);
					lineIndexRanges[i][1] = (short)(
						lineIndexRanges[i][0] + lines[i].length() - 1
					);
				}
			}

			// 为每个关键字创建渲染片段
			i = 0;
			while (i < keywordCount) {
				if (keywordRanges[i][0] != -1) {
					// 查找关键字起始和结束位置所在的行
					short startLineIndex = GameUtil.findRangeIndex(
						lineIndexRanges,
						(short)keywordRanges[i][0]
					);
					// The keyword's start and end are each mapped to a line index, which is then
					// used to index lineIndexRanges, so the two lookups decide between the
					// single-line and multi-line branches.
					short charOffsetInLine = (short)(
						keywordRanges[i][0] - lineIndexRanges[startLineIndex][0]
					);
					short endLineIndex = GameUtil.findRangeIndex(
						lineIndexRanges,
						(short)keywordRanges[i][1]
					);

					if (startLineIndex == endLineIndex) {
						// 关键字在单行内，创建单个片段
						this.segmentRects.addElement(this.keywords[i]);

						short[] posRect = new short[2];
						String beforeText = null;

						// 计算片段在行内的 X 坐标
						if (charOffsetInLine == 0) {
							posRect[0] = 0;
							// The y value is relative to the top of the message, at line times
							// fontHeight. paintLines later subtracts startLine times fontHeight.
							posRect[1] = (short)(startLineIndex * GameResources.fontHeight);
						} else {
							// 计算关键字在该行的像素宽度偏移
							beforeText = replaced.substring(
								lineIndexRanges[startLineIndex][0],
								keywordRanges[i][0]
							);
							// The x offset is the smallFont pixel width of the text from the line
							// start up to the keyword.
							posRect[0] = (short)GameResources.smallFont.stringWidth(beforeText);
							posRect[1] = (short)(startLineIndex * GameResources.fontHeight);
						}

						this.segmentTexts.addElement(posRect);

						int[] meta = new int[3];
						meta[0] = this.keywordIds[i];
						// The keyword index and line number are stored after a byte cast, so
						// values above 127 wrap to negative numbers.
						meta[1] = (byte)i;
						meta[2] = (byte)startLineIndex;
						this.segmentMeta.addElement(meta);
					} else {
						// 关键字跨多行，创建多个片段
						int lineSpan = endLineIndex - startLineIndex;
						int j = 0;
						while (j <= lineSpan) {
							if (j == 0) {
								// 第一行：从关键字起始到该行行尾
								this.segmentRects.addElement(
									replaced.substring(
										keywordRanges[i][0],
										lineIndexRanges[startLineIndex][1] + 1
									)
								);

								short[] posRect = new short[2];
								String beforeText = null;

								if (charOffsetInLine == 0) {
									posRect[0] = 0;
									posRect[1] = (short)(startLineIndex * GameResources.fontHeight);
								} else {
									beforeText = replaced.substring(
										lineIndexRanges[startLineIndex][0],
										keywordRanges[i][0]
									);
									posRect[0] = (short)GameResources.smallFont.stringWidth(beforeText);
									posRect[1] = (short)(startLineIndex * GameResources.fontHeight);
								}

								this.segmentTexts.addElement(posRect);

								int[] meta = new int[3];
								meta[0] = this.keywordIds[i];
								meta[1] = (byte)i;
								meta[2] = (byte)startLineIndex;
								this.segmentMeta.addElement(meta);
							} else if (j == lineSpan) {
								// 最后一行：从行首到关键字结束
								this.segmentRects.addElement(
									replaced.substring(
										lineIndexRanges[endLineIndex][0],
										keywordRanges[i][1] + 1
									)
								);

								short[] posRect = new short[2];
								posRect[0] = 0;
								posRect[1] = (short)(endLineIndex * GameResources.fontHeight);

								this.segmentTexts.addElement(posRect);

								int[] meta = new int[3];
								meta[0] = this.keywordIds[i];
								meta[1] = (byte)i;
								meta[2] = (byte)endLineIndex;
								this.segmentMeta.addElement(meta);
							} else {
								// 中间行：整行内容
								this.segmentRects.addElement(
									replaced.substring(
										lineIndexRanges[j][0],
										lineIndexRanges[j][1] + 1
									)
								);

								short[] posRect = new short[2];
								posRect[0] = 0;
								// Middle segments start at x 0, and their y uses the absolute line
								// startLineIndex + j.
								posRect[1] = (short)((startLineIndex + j) * GameResources.fontHeight);

								this.segmentTexts.addElement(posRect);

								int[] meta = new int[3];
								meta[0] = this.keywordIds[i];
								meta[1] = (byte)i;
								meta[2] = (byte)(startLineIndex + j);
								this.segmentMeta.addElement(meta);
							}

							j++;
						}
					}
				}

				i++;
			}
		}

		// Stored as a byte, so more than 127 lines wrap.
		this.totalLines = (byte)lineCount;
	}

	/**
	 * 绘制指定行范围的消息文本及关键字高亮
	 *
	 * @param x 未使用（文本固定从 x=5 开始）
	 * @param y 绘制起始Y坐标
	 * @param g 图形上下文
	 * @param startLine 起始行索引
	 * @param lastLineToPaint 结束行索引（不含）
	 */
	public final void paintLines(int x, int y, Graphics g, int startLine, int lastLineToPaint) {
		this.paintCount++;

		// 设置输出颜色
		if (this.overrideColor == -1) {
			if (this.highlighted) {
				// 高亮模式：使用品红色
				g.setColor(16711935);
			} else {
				// 正常模式：使用配置的颜色
				g.setColor(ChoiceOptions.palette[this.colorKey]);
			}
		} else {
			// 使用覆盖颜色
			g.setColor(this.overrideColor);
		}

		// 绘制每一行文本
		int currentX;
		// Lines start at x 5, spaced fontHeight apart. lastLineToPaint is exclusive and must not
		// exceed segments.length.
		for (int i = startLine; i < lastLineToPaint; i++) {
			// 计算当前行的显示Y坐标
			int lineY = y + (i - startLine) * GameResources.fontHeight;
			currentX = 5;
			this.segments[i].paint(currentX, lineY, g);
		}

		// 绘制关键字高亮（关键字文字+黄色下划线）
		if (this.keywords != null) {
			int endLine = lastLineToPaint;
			int i = startLine;
			Graphics graphics = g;
			int xPos = 5;
			int yPos = y;

			short[] posArray;
			int[] metaArray;
			String keywordText;

			ChatPanel self = this;
			int segmentCount = this.segmentRects.size();

			// 遍历所有关键字渲染片段
			for (int j = 0; j < segmentCount; j++) {
				// 获取片段元信息
				metaArray = (int[])self.segmentMeta.elementAt(j);

				// 只绘制当前可见范围内的关键字
				if (metaArray[2] >= i && metaArray[2] < endLine) {
					posArray = (short[])self.segmentTexts.elementAt(j);
					int finalX = posArray[0] + xPos;  // 绝对X坐标
					int finalY = posArray[1] + yPos - i * GameResources.fontHeight;  // 绝对Y坐标

					// 以片段颜色绘制关键字文本
					keywordText = (String)self.segmentRects.elementAt(j);
					// Anchor 20 is Graphics.TOP | Graphics.LEFT. The text colour comes from the
					// segment's stored keyword colour.
					UiPainter.drawTextLine(keywordText, finalX, finalY, 20, -1, metaArray[0], graphics);

					// 绘制下划线
					graphics.setColor(16776960);
					// The underline is yellow (0xFFFF00), drawn two pixels above the bottom of the
					// line and as wide as the keyword in smallFont. The colour stays set on g
					// after this method returns.
					graphics.drawLine(
						finalX,
						finalY + GameResources.fontHeight - 2,
						finalX + GameResources.smallFont.stringWidth(keywordText),
						finalY + GameResources.fontHeight - 2
					);
				}
			}
		}
	}

	/**
	 * 获取关联物品的名称列表
	 *
	 * @return 物品名称数组，如果无关联物品返回 null
	 */
	public final String[] getItemNames() {
		// Returns null for an empty items array as well as for a null one.
		if (this.items != null && this.items.length > 0) {
			String[] itemNames = new String[this.items.length];
			int i = 0;
			for (; i < this.items.length; i++) {
				itemNames[i] = this.items[i].name;
			}
			return itemNames;
		} else {
			return null;
		}
	}

	/**
	 * 获取关联物品在 GameTables.colors 中对应的值
	 *
	 * @return 值数组，如果无关联物品返回 null
	 */
	public final int[] getItemIds() {
		if (this.items != null && this.items.length > 0) {
			int[] itemColors = new int[this.items.length];
			int i = 0;
			for (; i < this.items.length; i++) {
				// Each item's slot indexes GameTables.colors, so slot must fall within that table.
				itemColors[i] = GameTables.colors[this.items[i].slot];
			}
			return itemColors;
		} else {
			return null;
		}
	}
}
