public final class ActionEntry  {
	private int index = -1;
	/** 选项类型 */
	private byte kind;
	/** -1：未开启 自定义：在choiceOptions中索引 */
	private int slot = -1;
	/** 进行在choice的数量. */
	private int count;
	/** 选项偏移量 */
	private int offset;
	/** 选项显示名称 */
	private String name;
	/** 选项提示文本 */
	private String text;
	/** 左上角x坐标 */
	private int left;
	/** 左上角y坐标 */
	private int top;
	/** 优先级 */
	private byte priority;
	/** 运行的时间 */
	private short ticks;
	/** 运行的时间上限 */
	private short limit;
	/** 级别 */
	private byte level;
		
	/**
	 * 初始化选项实体
	 * @param slot 选项偏移量
	 * @param count 在choice的数量
	 * @param index 索引
	 * @param kind 选项类型
	 * @param text 选项提示文本
	 * @param name 选项显示名称
	 * @param runtime 运行的时间上限，-1 表示不限
	 */
	public ActionEntry(int slot, int count, int index, byte kind, String text, String name,
			short runtime) {
		// The slot argument is stored as the offset; the slot field stays -1 until setSlot.
		this.offset = slot;
		this.count = count;
		this.index = index;
		this.kind = kind;
		this.text = text;
		this.name = name;
		this.limit = runtime;
	}

	/** 选项的显示文字 */
	public final String getName() {
		return this.name;
	}
	
	/** 选项类型 */
	public final byte getKind() {
		return this.kind;
	}
	
	/** 获取自定义选项后在choiceOption 中的索引值.*/
	public final int getSlot() {
		return this.slot;
	}
	
	/**
	 * 获取进度的长短
	 * @return 起始点（需求次数）
	 */
	public final int getCount() {
		return this.count;
	}
	
	/** 选项偏移量 */
	public final int getOffset() {
		return this.offset;
	}
	
	/** 提示文本. */
	public final String getText() {
		return this.text;
	}
		
	public final int getIndex() {
		return this.index;
	}
	
	/** 设置自定义选项后在choiceOption 中的索引值 */
	public final void setSlot(int slot) {
		this.slot = slot;
	}
	
	/** 增加这个选项的运行时长  <br>
	 * @return 是否超过最大运行时间*/
	public final boolean tick() {
		boolean overLimit = false;
		// A limit of -1 means no limit and ticks never advance; otherwise true once ticks exceed
		// limit, e.g. limit 3 gives true on the fourth call.
		if(this.limit > -1 && ++this.ticks > this.limit) overLimit = true;
		return overLimit;
	}

	/** 获取自定义选项的优先级 */
	public byte getPriority() {
		return priority;
	}

	public void setPriority(byte priority) {
		this.priority = priority;
	}

	public byte getLevel() {
		return level;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}	
    	
}
