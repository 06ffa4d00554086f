
/*
 * Keeps six slot-addressed tables of ItemDef subtypes, chosen by a byte type code: 0 dataItems, 1
 * effects, 2 armors, 3 cards, 4 devices and 5 buffs. Each table has a byte capacity and a byte
 * count of occupied slots. addItem, removeItem, setItemValue and the clear methods move those
 * counts, and collectValues relies on them. Lookups scan a table for non-null entries whose
 * quantity field equals an id, and growArray enlarges a table while keeping every entry at its
 * index. reset nulls most tables, which must then be rebuilt before use. Beside the tables sit a
 * number-keyed string cache and a list of short values in which -100 marks a free entry.
 */
import java.util.Hashtable;

public final class ItemStore {
    /**
     * Capacities are bytes, so a table holds at most 127 entries. Each count is meant to equal the
     * number of non-null entries in its table.
     */
    byte dataCapacity = 60;
    byte dataCount = 0;
    byte effectCapacity = 12;
    byte effectCount = 0;
    byte armorCapacity = 20;
    byte armorCount = 0;
    byte cardCapacity = 20;
    byte cardCount = 0;
    byte deviceCapacity = 20;
    byte deviceCount = 0;
    byte buffCapacity = 60;
    byte buffCount = 0;

    /**
     * Entries stay at the index given to addItem and are never packed, so a table can have null
     * holes anywhere below its capacity.
     */
    public PlayerRecord[] dataItems;
    public BasicElement[] effects;
    /**
     * Maps the decimal string of an int key to the decimal string of a short value, and is filled
     * only by cacheValue.
     */
    private Hashtable strings;
    public ValueRange[] buffs;
    public PriorityItem[] armors;
    public CardItem[] cards;
    public ByteDataRecord[] devices;

    public byte[] bytes;

    public byte shortCapacity = 20;
    public byte defaultLimit = 10;

    /**
     * -100 marks a free entry. initShortSlots sets index 0 too, but addShortSlot and
     * removeShortSlot begin at index 1, so index 0 stays -100 through them.
     */
    public short[] shortSlots;

    /**
     * Static, so one value is shared by every ItemStore instance.
     */
    public static short currentSlot = 0;

    /**
     * Every array is allocated before the clear calls, because each clear loop indexes its array
     * up to its capacity. dataItems is left as allocated, all null, with dataCount at 0.
     */
    public ItemStore() {
        this.dataItems = new PlayerRecord[this.dataCapacity];
        this.effects = new BasicElement[this.effectCapacity];
        this.strings = new Hashtable();
        this.buffs = new ValueRange[this.buffCapacity];
        this.armors = new PriorityItem[this.armorCapacity];
        this.cards = new CardItem[this.cardCapacity];
        this.shortSlots = new short[this.shortCapacity];
        this.devices = new ByteDataRecord[this.deviceCapacity];

        clearEffects();
        clearArmors();
        clearCards();
        initShortSlots();
        clearDevices();
        clearBuffs();
        this.bytes = new byte[20];
    }

    /**
     * effects is cleared but kept. dataItems, armors, cards, devices, buffs and shortSlots become
     * null, and bytes and strings are left alone. dataCount keeps its value. Afterwards, any call
     * that indexes a nulled table throws NullPointerException until that table is rebuilt, for
     * example by setDataCapacity for dataItems. The null guards let reset run again, because the
     * clear methods index their arrays.
     */
    public final void reset() {
        clearEffects();
        this.dataItems = null;
        if (this.armors != null) {
            clearArmors();
        }
        this.armors = null;
        if (this.cards != null) {
            clearCards();
        }
        this.cards = null;
        this.shortSlots = null;
        if (this.devices != null) {
            clearDevices();
        }
        this.devices = null;
        if (this.buffs != null) {
            clearBuffs();
        }
        this.buffs = null;
    }

    /**
     * Existing data entries are dropped rather than copied, unlike growArray(0, n). A negative
     * byte throws NegativeArraySizeException.
     */
    public final void setDataCapacity(byte b) {
        this.dataCapacity = b;
        this.dataItems = new PlayerRecord[this.dataCapacity];
        this.dataCount = 0;
        for (int i = 0; i < this.dataCapacity; i++) {
            this.dataItems[i] = null;
        }
    }

    /**
     * Only the first effect whose quantity equals type is consumed. The result is whatever consume
     * returns for slot, or false when no effect matches.
     */
    public final boolean updateEffect(int type, short slot) {
        boolean result = false;
        for (byte i = 0; i < this.effectCapacity; i++) {
            if (this.effects[i] != null && this.effects[i].quantity == type) {
                result = this.effects[i].consume(slot);
                break;
            }
        }
        return result;
    }

    /**
     * The value is stored only when the key is absent. Later calls with the same key leave the
     * first value in place, so cacheValue(7, 3) then cacheValue(7, 9) keeps "3" under "7".
     */
    public final void cacheValue(int key, short value) {
        String cached;
        if ((cached = (String) this.strings.get(String.valueOf(key))) != null) {
            String.valueOf(value);
        } else {
            this.strings.put(String.valueOf(key), String.valueOf(value));
        }
    }


    /**
     * Type 0 has no case here. The slot must hold an entry, or a NullPointerException is thrown. A
     * value of 0 also frees the slot, so setItemValue(2, 3, 0) sets armors[3].price to 0, then
     * nulls armors[3] and lowers armorCount by one.
     */
    public final void setItemValue(byte type, byte slot, byte value) {
        if (type == 1) {
            this.effects[slot].price = value;

            if (value == 0) {
                this.effects[slot] = null;
                this.effectCount--;
            }
        } else if (type == 2) {
            this.armors[slot].price = value;
            if (value == 0) {
                this.armors[slot] = null;
                this.armorCount--;
            }
        } else if (type == 4) {
            this.devices[slot].price = value;
            if (value == 0) {
                this.devices[slot] = null;
                this.deviceCount--;
            }
        } else if (type == 3) {
            this.cards[slot].price = value;
            if (value == 0) {
                this.cards[slot] = null;
                this.cardCount--;
            }
        } else if (type == 5) {
            this.buffs[slot].price = value;
            if (value == 0) {
                this.buffs[slot] = null;
                this.buffCount--;
            }
        }
    }

    /**
     * Types 0, 1 and 3 return the first match. Type 2 scans the armor array and type 4 the device
     * array, and both keep the last match. Other types return null.
     */
    public final ItemDef findItem(byte type, int id) {
        // Stays null for type 5, for unknown types and when no entry matches.
        ItemDef result = null;

        byte i;
        if (type == 0) {
            for (i = 0; i < this.dataCapacity; i++) {
                if (this.dataItems[i] != null && this.dataItems[i].quantity == id) {
                    return this.dataItems[i];
                }
            }
        } else if (type == 1) {
            for (i = 0; i < this.effectCapacity; i++) {
                if (this.effects[i] != null && this.effects[i].quantity == id) {
                    return this.effects[i];
                }
            }
        } else if (type == 2) {
            for (i = 0; i < this.armorCapacity; i++) {
                if (this.armors[i] != null && this.armors[i].quantity == id) {
                    result = this.armors[i];
                }
            }
        } else if (type == 4) {
            for (i = 0; i < this.deviceCapacity; i++) {
                if (this.devices[i] != null && this.devices[i].quantity == id) {
                    result = this.devices[i];
                }
            }
        } else if (type == 3) { // 针对 (byte)3 的逻辑
            for (i = 0; i < this.cardCapacity; i++) {
                if (this.cards[i] != null && this.cards[i].quantity == id) {
                    return this.cards[i];
                }
            }
        }

        return result;
    }


    /**
     * Returns the maxCount of the first matching effect, or -1 when none matches.
     */
    public final short getEffectLevel(int id) {
        short result = -1;

        for (byte i = 0; i < this.effectCapacity; i++) {
            if (this.effects[i] != null && this.effects[i].quantity == id) {
                result = this.effects[i].maxCount;
                break;
            }
        }

        return result;
    }


    /**
     * The effect's slot field is an index into GameTables.colors, so a slot outside that table
     * throws ArrayIndexOutOfBoundsException. Returns -1 when no effect matches.
     */
    public final int getEffectCost(int id) {
        int result = -1;

        for (byte i = 0; i < this.effectCapacity; i++) {
            if (this.effects[i] != null && this.effects[i].quantity == id) {
                result = GameTables.colors[this.effects[i].slot];
                break;
            }
        }

        return result;
    }


    /**
     * Works like getEffectCost but reads GameTables.tints at the effect's slot. Returns -1 when
     * nothing matches.
     */
    public final int getEffectRate(int id) {
        int result = -1;

        for (byte i = 0; i < this.effectCapacity; i++) {
            if (this.effects[i] != null && this.effects[i].quantity == id) {
                result = GameTables.tints[this.effects[i].slot];
                break;
            }
        }

        return result;
    }


    /**
     * Integer division truncates toward zero, so a level of 59 gives 2 and a level of 19 gives 0.
     * Returns -1 when no effect matches.
     */
    public final int getEffectPercent(int id) {
        int result = -1;

        for (byte i = 0; i < this.effectCapacity; i++) {
            if (this.effects[i] != null && this.effects[i].quantity == id) {
                result = this.effects[i].level / 20;
                break;
            }
        }

        return result;
    }

    /**
     * Zeroes the count along with the slots, keeping the two consistent.
     */
    public final void clearEffects() {
        this.effectCount = 0;
        for (int i = 0; i < this.effectCapacity; i++) {
            this.effects[i] = null;
        }

    }

    // 清空所有buff
    public final void clearBuffs() {
        this.buffCount = 0;
        for (int i = 0; i < this.buffCapacity; i++) {
            this.buffs[i] = null;
        }
    }

    /**
     * A negative quantity changes nothing. Zero still reallocates a table of the same size.
     */
    public final void growArray(byte type, int quantity) {

        if (quantity < 0) {// 如果无需增长，直接退出

            return;
        } else if (type == 0) {
            // The compound assignment narrows back to byte, so 60 + 70 wraps to -126, and the
            // array allocation then throws NegativeArraySizeException.
            this.dataCapacity += quantity;
            PlayerRecord[] newArray = new PlayerRecord[this.dataCapacity];

            for (int i = 0; i < this.dataCapacity; i++) {
                newArray[i] = null;
            }

            // Copies the old length, so every entry keeps its index, the new tail is null and the
            // count stays valid.
            System.arraycopy(this.dataItems, 0, newArray, 0, this.dataItems.length);
            this.dataItems = newArray;
        } else if (type == 1) {
            this.effectCapacity += quantity;
            BasicElement[] newArray = new BasicElement[this.effectCapacity];

            for (int i = 0; i < this.effectCapacity; i++) {
                newArray[i] = null;
            }

            System.arraycopy(this.effects, 0, newArray, 0, this.effects.length);
            this.effects = newArray;
        } else if (type == 2) {
            this.armorCapacity += quantity;
            PriorityItem[] newArray = new PriorityItem[this.armorCapacity];

            for (int i = 0; i < this.armorCapacity; i++) {
                newArray[i] = null;
            }

            System.arraycopy(this.armors, 0, newArray, 0, this.armors.length);
            this.armors = newArray;
        } else if (type == 4) {
            this.deviceCapacity += quantity;
            ByteDataRecord[] newArray = new ByteDataRecord[this.deviceCapacity];
            for (int i = 0; i < this.deviceCapacity; i++) {
                newArray[i] = null;
            }

            System.arraycopy(this.devices, 0, newArray, 0, this.devices.length);
            this.devices = newArray;
        } else if (type == 3) {
            this.cardCapacity += quantity;
            CardItem[] newArray = new CardItem[this.cardCapacity];

            for (int i = 0; i < this.cardCapacity; i++) {
                newArray[i] = null;
            }

            System.arraycopy(this.cards, 0, newArray, 0, this.cards.length);
            this.cards = newArray;
        } else if (type == 5) {
            this.buffCapacity += quantity;
            ValueRange[] newArray = new ValueRange[this.buffCapacity];

            for (int i = 0; i < this.buffCapacity; i++) {
                newArray[i] = null;
            }

            System.arraycopy(this.buffs, 0, newArray, 0, this.buffs.length);
            this.buffs = newArray;
        }
    }

    // 将一类物品的最大数量收集到数组中
    public final short[] collectValues(byte type) {
        // The result is sized by the table's count and filled in index order with the maxCount of
        // each non-null entry. It is null when the count is 0 or the type is unknown. More
        // non-null entries than the count throws ArrayIndexOutOfBoundsException. Fewer leave
        // trailing zeros: with buffCount 3 and two buffs present, the third value is 0.
        short[] result = null;

        byte index;
        byte i;
        if (type == 0) {
            index = 0;
            if (this.dataCount > 0) {
                result = new short[this.dataCount];
                for (i = 0; i < this.dataCapacity; i++) {
                    if (this.dataItems[i] != null) {
                        result[index] = this.dataItems[i].maxCount;
                        index++;
                    }
                }
            }
        } else if (type == 1) {
            index = 0;
            if (this.effectCount > 0) {
                result = new short[this.effectCount];
                for (i = 0; i < this.effectCapacity; i++) {
                    if (this.effects[i] != null) {
                        result[index] = this.effects[i].maxCount;
                        index++;
                    }
                }
            }
        } else if (type == 2) {
            index = 0;
            if (this.armorCount > 0) {
                result = new short[this.armorCount];
                for (i = 0; i < this.armorCapacity; i++) {
                    if (this.armors[i] != null) {
                        result[index] = this.armors[i].maxCount;
                        index++;
                    }
                }
            }
        } else if (type == 4) {
            index = 0;
            if (this.deviceCount > 0) {
                result = new short[this.deviceCount];
                for (i = 0; i < this.deviceCapacity; i++) {
                    if (this.devices[i] != null) {
                        result[index] = this.devices[i].maxCount;
                        index++;
                    }
                }
            }
        } else if (type == 3) {
            index = 0;
            if (this.cardCount > 0) {
                result = new short[this.cardCount];
                for (i = 0; i < this.cardCapacity; i++) {
                    if (this.cards[i] != null) {
                        result[index] = this.cards[i].maxCount;
                        index++;
                    }
                }
            }
        } else if (type == 5) {
            index = 0;
            if (this.buffCount > 0) {
                result = new short[this.buffCount];
                for (i = 0; i < this.buffCapacity; i++) {
                    if (this.buffs[i] != null) {
                        result[index] = this.buffs[i].maxCount;
                        index++;
                    }
                }
            }
        }

        return result;
    }


    // 计算给定id的特效数量总和
    public final int sumEffectCounts(int id) {
        // Adds the price field of every matching effect, not only the first. The result is 0 when
        // none match.
        int result = 0;

        for (byte i = 0; i < this.effectCapacity; i++) {
            if (this.effects[i] != null && this.effects[i].quantity == id) {
                result += this.effects[i].price;
            }
        }

        return result;
    }


    // 清空护甲列表
    public final void clearArmors() {
        // Like clearEffects, this zeroes the count together with the slots.
        this.armorCount = 0;
        for (int i = 0; i < this.armorCapacity; i++) {
            this.armors[i] = null;
        }
    }

    // 清空卡片列表
    public final void clearCards() {
        this.cardCount = 0;
        for (int i = 0; i < this.cardCapacity; i++) {
            this.cards[i] = null;
        }
    }

    /**
     * Assigns every ItemDef-level field from src to dst. Fields that subclasses declare are left
     * to the caller.
     */
    private static void copyFields(ItemDef src, ItemDef dst) {
        dst.locked = src.locked;
        dst.slot = src.slot;
        dst.quantity = src.quantity;
        dst.maxCount = src.maxCount;
        dst.available = src.available;

        dst.level = src.level;
        dst.equipped = src.equipped;
        dst.name = src.name;
        dst.price = src.price;
        dst.category = src.category;
        dst.kind = src.kind;
        dst.selected = src.selected;
        dst.dirty = src.dirty;
    }


    /**
     * Kind 0 copies PlayerRecord's own fields as well. Kinds 1 to 4 build a new object of the
     * matching class with only the ItemDef fields copied. Kind 5, any other kind and a null item
     * give null.
     */
    public static ItemDef cloneItem(ItemDef item) {
        ItemDef result = null;

        // 复制各种类型的 ItemDef
        if (item == null) {
            return null;
        }

        switch (item.kind) {
            case 0: {
                PlayerRecord src; // 来源
                PlayerRecord copy; // 复制的对象

                // For kind 0 the item must really be a PlayerRecord, or the cast throws
                // ClassCastException.
                if ((src = (PlayerRecord) item) == null) {
                    copy = null;
                } else {
                    copy = new PlayerRecord();
                    copyFields(src, copy); // 赋值父类数据
                    copy.version = src.version;
                    copy.flags = src.flags;

                    copy.slot2 = src.slot2;
                    copy.level2 = src.level2;
                    copy.score = src.score;
                }
                result = copy;
            }
            break;
            case 1: // fall through
            case 2: // fall through
            case 3: // fall through
            case 4: {
                byte kind = item.kind;

                ItemDef newItem = null; // 根据 kind 选择创建哪种对象
                switch (kind) {
                    case 1:
                        newItem = new BasicElement();
                        break;
                    case 2:
                        newItem = new PriorityItem();
                        break;
                    case 3:
                        newItem = new CardItem();
                        break;
                    case 4:
                        newItem = new ByteDataRecord();
                        break;
                    case 0:
                        newItem = new PlayerRecord();
                        break;
                }
                // Only the ItemDef fields are copied here; fields declared by BasicElement,
                // PriorityItem, CardItem or ByteDataRecord keep their defaults.
                copyFields(item, newItem); // 复制字段
                result = newItem;
            }
            break;
        }

        return result;
    }

    /**
     * Zeroes deviceCount together with the slots.
     */
    public final void clearDevices() {
        this.deviceCount = 0;
        for (int i = 0; i < this.deviceCapacity; i++) {
            this.devices[i] = null;
        }
    }

    // 计算所有设备中 quantity == 指定值 的数量之和
    public final short sumDeviceCounts(int quantity) {
        // Sums the price of every device whose quantity matches, giving 0 when none match.
        short result = 0;

        for (byte i = 0; i < this.deviceCapacity; i++) {
            if (this.devices[i] != null && this.devices[i].quantity == quantity) {

                // The short cast wraps, so totals above 32767 come back negative.
                result = (short) (result + this.devices[i].price);
            }
        }

        return result;
    }

    /**
     * Consumes slot on the first device whose quantity equals id and returns consume's result, or
     * false when no device matches.
     */
    public final boolean updateDevice(int id, short slot) {
        boolean result = false;

        for (byte i = 0; i < this.deviceCapacity; i++) {
            if (this.devices[i] != null && this.devices[i].quantity == id) {
                result = this.devices[i].consume(slot);
                break;
            }
        }

        return result;
    }

    /**
     * Fills every entry, index 0 included, with the -100 free marker.
     */
    private void initShortSlots() {
        for (byte i = 0; i < this.shortCapacity; i++) {
            this.shortSlots[i] = -100; // 初始化为 -100
        }
    }

    /**
     * Stops at the first entry equal to slot or the first free entry, whichever comes first, and
     * fills the free one. The duplicate check only covers entries before that first free entry.
     * With 5 at index 1, a free index 2 and 7 at index 3, adding 7 writes a second 7 at index 2. A
     * full list ignores the call. Adding -100 stops at the first free entry and changes nothing.
     */
    public final void addShortSlot(short slot) {
        for (byte i = 1; i < this.shortCapacity; i++) {
            if (slot == this.shortSlots[i]) {
                break;
            }

            if (this.shortSlots[i] == -100) { // 如果当前位置为空槽
                this.shortSlots[i] = slot;
                break;
            }
        }
    }

    /**
     * Frees only the first entry from index 1 that equals slot. Passing -100 rewrites a free entry
     * with -100 and changes nothing.
     */
    public final void removeShortSlot(short slot) {
        for (byte i = 1; i < this.shortCapacity; i++) {
            if (this.shortSlots[i] == slot) { // 找到目标值
                this.shortSlots[i] = -100;
                break;
            }
        }
    }

    /**
     * Returns the table itself, not a copy. Writes through it bypass the counts, and after
     * growArray the returned array is no longer the one in use.
     */
    public final ItemDef[] getItemArray(byte type) {
        ItemDef[] result = null;

        if (type == 0) {
            result = this.dataItems;
        } else if (type == 1) {
            result = this.effects;
        } else if (type == 2) {
            result = this.armors;
        } else if (type == 4) {
            result = this.devices;
        } else if (type == 3) { // 对应 CardItem
            result = this.cards;
        } else if (type == 5) {
            result = this.buffs;
        }

        return result;
    }

    /**
     * Returns 0 for any type without a case.
     */
    public final byte getCapacity(byte type) {
        byte result = 0;


        switch (type) {
            case 0:
                result = this.dataCapacity;
                break;
            case 1:
                result = this.effectCapacity;
                break;
            case 2:
                result = this.armorCapacity;
                break;
            case 4:
                result = this.deviceCapacity;
                break;
            case 3:
                result = this.cardCapacity;
                break;
            case 5:
                result = this.buffCapacity;
                break;
        }

        return result;
    }


    /**
     * An index outside the table throws ArrayIndexOutOfBoundsException. An unknown type returns
     * null.
     */
    public final ItemDef getItem(byte type, byte index) {
        ItemDef result = null;

        if (type == 1) {
            result = this.effects[index];
        } else if (type == 2) {
            result = this.armors[index];
        } else if (type == 4) {
            result = this.devices[index];
        } else if (type == 0) {
            result = this.dataItems[index];
        } else if (type == 3) {
            result = this.cards[index];
        } else if (type == 5) {
            result = this.buffs[index];
        }

        return result;
    }

    // 根据类型移除指定索引的物品
    public final void removeItem(byte type, byte index) {
        // The count drops only when the slot was occupied, so removing the same index twice lowers
        // it once.
        if (type == 1) {
            // 移除 effects 数组中的物品，并减少计数器
            if (this.effects[index] != null) {
                this.effects[index] = null;
                this.effectCount--;
            }
        } else if (type == 2) {
            // 移除 armors 数组中的物品，并减少计数器
            if (this.armors[index] != null) {
                this.armors[index] = null;
                this.armorCount--;
            }
        } else if (type == 4) {
            // 移除 devices 数组中的物品，并减少计数器
            if (this.devices[index] != null) {
                this.devices[index] = null;
                this.deviceCount--;
            }
        } else if (type == 0) {
            // 移除 dataItems 数组中的物品，并减少计数器
            if (this.dataItems[index] != null) {
                this.dataItems[index] = null;
                this.dataCount--;
            }
        } else if (type == 3) {
            // 移除 cards 数组中的物品，并减少计数器
            if (this.cards[index] != null) {
                this.cards[index] = null;
                this.cardCount--;
            }
        } else if (type == 5) {
            // 移除 buffs 数组中的物品，并减少计数器
            if (this.buffs[index] != null) {
                this.buffs[index] = null;
                this.buffCount--;
            }
        }
    }

    public final void removeItems(byte type, byte[] indices) {
        // The length is narrowed to byte, so an array of 200 indices gives -56 and nothing is
        // removed.
        byte length = (byte) indices.length; // 获取索引数组的长度

        // 遍历索引数组，移除对应位置的物品
        for (byte i = 0; i < length; i++) {
            removeItem(type, indices[i]);
        }
    }


    /**
     * The table is chosen by item.kind, and the item must be of the matching class or the cast
     * throws ClassCastException. The count rises even when index already holds an entry, which the
     * old entry's replacement does not offset, so collectValues can then see fewer entries than
     * its count.
     */
    public final void addItem(ItemDef item, byte index) {
        byte itemType = item.kind; // 获取物品的类型标识符

        if (itemType == 0) { // 如果是类型 0 (对应 PlayerRecord)
            PlayerRecord playerRecord = (PlayerRecord) item;
            this.dataItems[index] = playerRecord;
            this.dataCount = (byte) (this.dataCount + 1);
        } else if (itemType == 1) { // 如果是类型 1 (对应 BasicElement)
            BasicElement defaultPanel = (BasicElement) item;
            this.effects[index] = defaultPanel;
            this.effectCount = (byte) (this.effectCount + 1);
        } else if (itemType == 2) { // 如果是类型 2 (对应 PriorityItem)
            PriorityItem priorityItem = (PriorityItem) item;
            this.armors[index] = priorityItem;
            this.armorCount = (byte) (this.armorCount + 1);
        } else if (itemType == 4) { // 如果是类型 4 (对应 ByteDataRecord)
            ByteDataRecord configData = (ByteDataRecord) item;
            this.devices[index] = configData;
            this.deviceCount = (byte) (this.deviceCount + 1);
        } else if (itemType == 3) { // 如果是类型 3 (对应 CardItem)
            CardItem cardItem = (CardItem) item;
            this.cards[index] = cardItem;
            this.cardCount = (byte) (this.cardCount + 1);
        } else if (itemType == 5) { // 如果是类型 5 (对应 ValueRange)
            ValueRange valueRange = (ValueRange) item;
            this.buffs[index] = valueRange;
            this.buffCount = (byte) (this.buffCount + 1);
        }
    }


    /**
     * Only effects (type 1) and devices (type 4) are searched. The result is the lowest matching
     * index, or -1 when nothing matches or the type is any other.
     */
    public final byte indexOfItem(byte type, int quantity) {
        byte position = -1;

        byte i;

        if (type == 1) {
            for (i = 0; i < this.effectCapacity; i++) {
                if (this.effects[i] != null && this.effects[i].quantity == quantity) {
                    position = i;
                    break;
                }
            }
        } else if (type == 4) {
            for (i = 0; i < this.deviceCapacity; i++) {
                if (this.devices[i] != null && this.devices[i].quantity == quantity) {
                    position = i;
                    break;
                }
            }
        }

        return position;
    }
}
