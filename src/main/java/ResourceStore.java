/*
 * Keeps game resources cached in MIDP record stores, grouped into five types, each spread over
 * numbered chunk stores plus one shared "index" store of entry records. openStores reads the chunk
 * count per type from "rmsnum", opens those chunk stores and loads every index record into
 * entriesByType; it must run before lookups, since those tables start null. acquire, requestLoad
 * and releaseByKey keep reference-counted live handles in activeByType, taking them from and
 * returning them to per-kind free lists of Action. Payloads queued with enqueueSave are written by
 * flushPendingSaves into a chunk store, and then the index record is written. Small single-record
 * stores also hold user info, each user's first map, the static resource list and settings.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ResourceStore {
  /**
   * Entries waiting for persistence, appended by enqueueSave and drained from the front by
   * flushPendingSaves.
   */
  private static Vector pendingSaves = new Vector();
  public static byte zeroType = 0;
  public static byte flagByte;
  /**
   * Free lists of Action, one linked chain per recycle kind 0..16, joined through the next
   * field. Kinds 17 and up are never pooled.
   */
  private static Action[] recycledItems = new Action[17];
  /**
   * Chunk stores are named prefix plus position (for example "img1"), and the bundled resource
   * lookup uses the prefix both as folder and as extension.
   */
  public static final String[] storePrefixes = new String[] { "img", "obj", "scn", "pgg", "wmp" };
  public static final String[] typeLabels = new String[] {
    "\u0110\u1ed3 h\u1ecda t\u00e0i nguy\u00ean", "H\u00ecnh \u1ea3nh \u0111\u1ed9ng ngu\u1ed3n l\u1ef1c", "C\u1ea3nh d\u1eef li\u1ec7u", "Bi\u1ec3u t\u01b0\u1ee3ng t\u00e0i nguy\u00ean", "B\u1ea3n \u0111\u1ed3 th\u1ebf gi\u1edbi", };
  /**
   * Live handles per type, keyed by resource name; acquire creates a table lazily, and clearType
   * and closeAllStores drop it to null.
   */
  private static Hashtable[] activeByType = new Hashtable[5];
  public static byte TYPE_TILE_MAP = 0;
  /**
   * Chunk store count per type, indexed like storePrefixes; these defaults hold until
   * loadRecordCounts reads "rmsnum", and appendStore raises one and writes all five back.
   */
  private static byte[] recordCounts = new byte[] { 2, 1, 1, 1, 1 };
  /**
   * Opened chunk stores per type; element i is the store named storePrefixes[type] + i, which
   * clearType relies on when deleting by name.
   */
  private static Vector[] storesByType = new Vector[5];
  private static RecordStore indexStore;
  /**
   * Index entries per type, keyed by resource id; filled by registerEntry and by
   * getOrCreateRecord.
   */
  private static Hashtable[] entriesByType = new Hashtable[5];
  public static ResourceListener listener = null;

  public static byte TYPE_SPRITE_SHEET = 1;
  /**
   * Type that the next onStartup call clears; it advances by one on every call.
   */
  static byte initCount = 0;

  public static void initCache() {
	new CacheInit();
  }

  public static byte TYPE_IMAGE_BANK = 3;

  /**
   * Handles whose load requestLoad deferred; they are only appended here, and nothing in this
   * class loads or removes them.
   */
  public static Vector queue = new Vector();

  public static void flushPendingSaves() {
	// An entry is removed only after persistRecord returns, so if persisting throws, that entry
	// stays at the head of the queue.
	while (pendingSaves.size() > 0) {
	  persistRecord((ResourceEntry) pendingSaves.elementAt(0));
	  pendingSaves.removeElementAt(0);
	}
  }

  public static void loadCoreImages() {
	(GameResources.imageLoader = (SpriteSheet) acquire((byte) 0, String.valueOf(1000), false)).flagBits = 1;
	(GameResources.coreObject = (SpriteSet) acquire(TYPE_SPRITE_SHEET, "2000", false)).flagBits = 1;
  }

  public static void openStores() {
	try {
	  // Counts come from "rmsnum" when a valid record exists, otherwise the defaults stay; writing
	  // them back right away ensures the record exists for later runs.
	  loadRecordCounts();
	  saveRecordCounts();
	  for (int iii = 0; iii < 5; iii++) {
		entriesByType[iii] = new Hashtable();
		// Initial capacity equals the stored count and growth is one, since appendStore adds
		// stores one at a time.
		storesByType[iii] = new Vector(recordCounts[iii], 1);
		int ii = recordCounts[iii];
		for (int idx = 0; idx < ii; idx++) {
		  String storeName = storePrefixes[iii] + idx;
		  // create is true, so missing chunk stores are made empty; with the default count of 2
		  // for type 0 this opens "img0" and "img1".
		  RecordStore store = RecordStore.openRecordStore(storeName, true);
		  storesByType[iii].addElement(store);
		}
	  }

	  indexStore = RecordStore.openRecordStore("index", true);
	  RecordEnumeration indexEnumeration = indexStore.enumerateRecords(null, null, false);

	  while (indexEnumeration.hasNextElement()) {
		ResourceEntry entry = new ResourceEntry();
		// Keeping the record id lets writeRecord later overwrite this index record in place
		// instead of adding a duplicate.
		entry.indexId = indexEnumeration.nextRecordId();

		byte[] recordData = indexStore.getRecord(entry.indexId);
		// Records that fail to parse are skipped but left in the index store.
		if (entry.parse(recordData)) {
		  registerEntry(entry);
		}
	  }
	} catch (Exception e) {
	  e.printStackTrace();
	}
  }



  /**
   * Empties one type completely: it runs execute on each live handle, drops both tables, then
   * closes and deletes every chunk store of the type. For TYPE_LONG_AUDIO it also closes and
   * deletes the index store, and only then returns true, which is how onStartup knows the last
   * type is done. Failures are printed and the result stays false.
   */
  private static boolean clearType(byte type) {
	boolean isLastType = false;
	try {
	  Hashtable activeHandles;
	  if ((activeHandles = activeByType[type]) != null) {
		Enumeration objs = activeHandles.elements();
		while (objs.hasMoreElements()) {
		  LoadableResource currentHandle;
		  if ((currentHandle = (LoadableResource) objs.nextElement()) != null) {
			currentHandle.execute();
		  }
		}
		activeHandles.clear();
		activeByType[type] = null;
	  }

	  if (entriesByType[type] != null) {
		entriesByType[type].clear();
	  }

	  Vector stores;
	  int count = (stores = storesByType[type]).size();

	  for (int iii = 0; iii < count; iii++) {
		RecordStore store;
		if ((store = (RecordStore) stores.elementAt(iii)) != null) {
		  store.closeRecordStore();
		  // The name is rebuilt from the prefix and position, matching the names openStores and
		  // appendStore used.
		  RecordStore.deleteRecordStore(storePrefixes[type] + iii);
		}
	  }

	  // the index store is dropped together with the last type
	  if (type == TYPE_LONG_AUDIO) {
		if (indexStore != null) {
		  indexStore.closeRecordStore();
		  RecordStore.deleteRecordStore("index");
		}
		isLastType = true;
	  }

	} catch (Exception e) {
	  e.printStackTrace();
	}
	return isLastType;
  }

  public static byte TYPE_MISSION_BUBBLE = 2;

  /**
   * Walks all five types the way clearType does, but only closes stores and never deletes them. It
   * then closes the index store, unlinks every free list and requests garbage collection.
   */
  public static final void closeAllStores() {
	try {
	  for (byte type = 0; type < 5; type++) {
		Hashtable activeHandles;
		if ((activeHandles = activeByType[type]) != null) {
		  Enumeration objs = activeHandles.elements();
		  while (objs.hasMoreElements()) {
			LoadableResource currentHandle;
			if ((currentHandle = (LoadableResource) objs.nextElement()) != null) {
			  currentHandle.execute();
			}
		  }
		  activeHandles.clear();
		  activeByType[type] = null;
		}

		Vector stores;
		int count = (stores = storesByType[type]).size();
		for (int iii = 0; iii < count; iii++) {
		  RecordStore st;
		  if ((st = (RecordStore) stores.elementAt((int) iii)) != null) {
			st.closeRecordStore();
		  }
		}
		if (entriesByType[type] != null) {
		  entriesByType[type].clear();
		}
	  }

	  if (indexStore != null) {
		indexStore.closeRecordStore();
	  }

	  for (int idx = 0; idx < 17; idx++) {
		Action item;
		Action item2;
		// Each next link is broken while walking, so pooled objects no longer reference each other
		// once the list head is dropped.
		for (item = recycledItems[idx]; item != null; item = item2) {
		  item2 = item.next;
		  item.next = null;
		}
		recycledItems[idx] = null;
	  }
	} catch (Exception ee) {
	  ee.printStackTrace();
	}
	collectGarbage();
  }

  /**
   * Returns the registered entry for the id, or creates and registers one in memory only; nothing
   * is written to the index here. The staged flag tells whether a bundled resource exists; for
   * example, type 2 id "7" probes basePath + "scn/7.scn". The stream is opened only to test that
   * it exists.
   */
  public static final ResourceEntry getOrCreateRecord(byte type, String id) {
	ResourceEntry entry;
	if ((entry = (ResourceEntry) (entriesByType[type]).get(id)) == null) {
	  String resId = id;
	  String prefix = storePrefixes[type];
	  InputStream resourceStream;
	  boolean staged = (resourceStream = ResourceStore.class.getResourceAsStream(StreamReader.basePath + prefix + "/" + resId + "." + prefix)) != null;
	  entry = new ResourceEntry(id, 0, 0, type, staged, -1);
	  registerEntry(entry);
	}
	return entry;
  }

  /**
   * Removes the entry from its table and deletes its index record when it has one; its chunk data
   * is left alone.
   */
  public static final void removeEntry(byte type, String id) {
	Hashtable table;
	ResourceEntry entry;
	if ((entry = (ResourceEntry) (table = entriesByType[type]).get(id)) != null) {
	  table.remove(id);
	  if (entry.indexId != -1)
		eraseRecord(entry);
	}
  }

  /**
   * Serializes the entry with toBytes. When indexId is -1 it adds a new index record and keeps the
   * returned id in indexId; otherwise it overwrites that record in place.
   */
  private static void writeRecord(ResourceEntry entry) {
	byte[] data = entry.toBytes();
	if (entry.indexId == -1) {
	  entry.indexId = addRecordBytes(indexStore, data);
	} else {
	  updateRecord(indexStore, entry.indexId, data);
	}
  }

  private static void eraseRecord(ResourceEntry entry) {
	// An entry without an index record has nothing to delete.
	if (entry.indexId != -1) {
	  deleteRecordAt(ResourceStore.indexStore, entry.indexId);
	}
  }

  /**
   * The type comes from the low four bits of status, so status 0x82 registers under type 2, while
   * bit 0x80 is read separately by requestLoad. The first entry for a key wins, and later
   * duplicates are ignored.
   */
  private static void registerEntry(ResourceEntry entry) {
	int iii = entry.status & 0xF;
	Hashtable hashtable;
	if ((hashtable = entriesByType[iii]).containsKey(entry.accountId))
	  return;
	hashtable.put(entry.accountId, entry);
  }

  /**
   * Kinds 17 and above are not pooled. execute runs before the item is pushed, and the item goes
   * to the head of its chain, so the most recently recycled object is reused first.
   */
  public static final void recycle(Action item) {
	byte recycleType;
	if ((recycleType = item.priority) >= 17)
	  return;
	item.execute();
	item.next = recycledItems[recycleType];
	recycledItems[recycleType] = item;
  }

  /**
   * Takes an object from the free list, or builds a new one for the kind. Kind 6 has no
   * constructor branch, so it yields null when its pool is empty. Kinds 7..11 are the handle
   * classes that acquire casts to LoadableResource.
   */
  public static Action obtainRecycled(byte recycleType) {
	if (recycleType >= 17)
	  return null;
	Action item;
	if ((item = recycledItems[recycleType]) != null) {
	  // Pops the head and clears its link, so the object handed out does not still point into the
	  // pool.
	  recycledItems[recycleType] = item.next;
	  item.next = null;
	} else if (recycleType == 0) {
	  item = new ViewObject();
	} else if (recycleType == 1) {
	  item = new SpriteObject();
	} else if (recycleType == 2) {
	  item = new MissionNpc();
	} else if (recycleType == 3) {
	  item = new HeroSprite();
	} else if (recycleType == 4) {
	  item = new SpriteAnimator();
	} else if (recycleType == 5) {
	  item = new AnimatedSprite();
	} else if (recycleType == 7) {
	  item = new SpriteSheet();
	} else if (recycleType == 8) {
	  item = new SpriteSet();
	} else if (recycleType == 9) {
	  item = new ImageBank();
	} else if (recycleType == 10) {
	  item = new TileMapView();
	} else if (recycleType == 11) {
	  item = new WidgetHost();
	} else if (recycleType == 12) {
	  item = new ObjectInfo();
	} else if (recycleType == 13) {
	  item = new Projectile();
	} else if (recycleType == 14) {
	  item = new MissionScreen();
	} else if (recycleType == 16) {
	  item = new LinkedSprite();
	} else if (recycleType == 15) {
	  item = new ItemListScreen();
	}
	return item;
  }

  // parsing fails on purpose so that the garbage collector is requested from the handler
  public static final void collectGarbage() {
	try {
	  Integer.parseInt("a");
	} catch (Exception ee) {
	  System.gc();
	}
  }

  /**
   * A plain lookup that leaves refCount alone; it returns null when the type has no live table
   * yet.
   */
  public static final LoadableResource getLoaded(byte languageIndex, String resourceName) {
	Hashtable hashtable;
	return ((hashtable = activeByType[languageIndex]) != null ? (LoadableResource) hashtable.get(resourceName) : null);
  }

  /**
   * Returns false when the handle can't be served. A kind 0 entry is handed to the listener and
   * counts as pending, so the result is true only if a listener exists. Kind 2 gives false and
   * kind 1 gives true without loading. Otherwise, bit 0x80 of entry.status selects loading from
   * the bundled resource rather than from RMS bytes. With defer set, the handle is only queued in
   * queue.
   */
  public static boolean requestLoad(LoadableResource handle, boolean defer) {
	byte languageIndex = handle.languageIndex;
	String resourceName = handle.resourceName;
	if (languageIndex < 0 || languageIndex >= 5)
	  return false;
	ResourceEntry entry;
	// acquire sets priority2 from the numeric name, or -1 for a null name, so a negative value is
	// refused without touching the index.
	if (handle.priority2 >= 0) {
	  byte status;
	  // The decision uses entry.kind, which releaseEntry and setStaticRelease set to 0 and
	  // markForSave sets to 2.
	  if ((status = (entry = getOrCreateRecord(languageIndex, resourceName)).kind) == 0) {
		if (listener != null) {
		  listener.requestEntry(entry);
		  return true;
		}
		return false;
	  }

	  if (status == 2)
		return false;
	  if (status == 1)
		return true;

	  if ((entry.status & 0x80) != 0) {
		if (defer)
		  queue.addElement(handle);
		else
		  handle.loadFromResource();
	  } else if (defer) {
		queue.addElement(handle);
	  } else {
		byte[] raw;
		// A payload still in memory is used first; persistRecord clears it once written, and after
		// that the bytes come from the chunk store named by flags and expireTime.
		if ((raw = entry.payload) == null) {
		  raw = readRecordBytes(languageIndex, resourceName);
		}

		// If no bytes are found, the handle is not loaded, yet the request still counts as served
		// and true is returned.
		if (raw != null)
		  handle.loadFromBytes(raw);
	  }
	  return true;
	}
	return false;
  }

  public static byte TYPE_LONG_AUDIO = 4;

  /**
   * Reference-counted lookup. A new handle is taken from the pool kind matching the type: image 7,
   * sprite sheet 8, scene 11, image bank 9, long audio 10. The name must parse as an integer. A
   * handle that fails requestLoad is not registered and null is returned.
   */
  public static LoadableResource acquire(byte languageIndex, String resourceName, boolean defer) {
	Hashtable hashtable;
	// The type's handle table is created on first use.
	if ((hashtable = activeByType[languageIndex]) == null) {
	  hashtable = new Hashtable();
	  activeByType[languageIndex] = hashtable;
	}

	LoadableResource handle;
	if ((handle = (LoadableResource) hashtable.get(resourceName)) == null) {
	  if (languageIndex == TYPE_SPRITE_SHEET) {
		handle = (LoadableResource) obtainRecycled((byte) 8);
	  } else if (languageIndex == 0) {
		handle = (LoadableResource) obtainRecycled((byte) 7);
	  } else if (languageIndex == TYPE_IMAGE_BANK) {
		handle = (LoadableResource) obtainRecycled((byte) 9);
	  } else if (languageIndex == TYPE_LONG_AUDIO) {
		handle = (LoadableResource) obtainRecycled((byte) 10);
	  } else if (languageIndex == 2) {
		handle = (LoadableResource) obtainRecycled((byte) 11);
	  }

	  handle.resourceName = resourceName;
	  // For example, "2000" gives 2000. A non-numeric name throws NumberFormatException out of
	  // acquire, and the cast to short truncates values above 32767.
	  handle.priority2 = (short) (resourceName == null ? -1 : Integer.parseInt(resourceName));
	  // The handle is put in the table only after requestLoad accepts it, so a refused name leaves
	  // no entry there.
	  if (!requestLoad(handle, defer)) {
		return null;
	  }
	  hashtable.put(resourceName, handle);
	}

	// Every successful call adds one reference, whether the handle is new or shared, so each call
	// should be paired with one releaseHandle or releaseByKey.
	handle.refCount++;
	return handle;
  }

  public static final LoadableResource releaseHandle(LoadableResource handle) {
	// Releases by the handle's own type and name, so the handle must still carry the values
	// acquire gave it.
	return releaseByKey(handle.languageIndex, handle.resourceName);
  }

  public static final LoadableResource releaseByKey(byte languageIndex, String resourceName) {
	Hashtable hashtable;
	if ((hashtable = activeByType[languageIndex]) == null)
	  return null;
	if (resourceName == null)
	  return null;
	LoadableResource handle;
	// Decrements only while the count is above zero, so extra releases never drive it negative.
	if ((handle = (LoadableResource) hashtable.get(resourceName)) != null && handle.refCount > 0) {
	  handle.refCount--;
	  // A handle is recycled only when its count reaches zero and it is not pinned; pinned handles
	  // stay registered with a count of zero. The handle found is returned even after it has been
	  // recycled.
	  if (handle.refCount <= 0 && handle.flagBits == 0) {
		hashtable.remove(resourceName);
		recycle((Action) handle);
	  }
	}
	return handle;
  }

  public static boolean enqueueSave(ResourceEntry entry) {
	// Nothing is written yet; the entry is persisted by the next flushPendingSaves, and the result
	// is true in every case.
	pendingSaves.addElement(entry);
	return true;
  }

  public static void persistRecord(ResourceEntry entry) {
	// The chunk write comes first, so the flags and expireTime it assigns are part of the index
	// record serialized next. The index is written even when no chunk was stored.
	storeInChunk(entry);
	writeRecord(entry);
	// Dropping the payload makes later loads read the bytes back from the chunk store.
	entry.payload = null;
  }

  /**
   * Returns the position of the last store in the leading run of non-empty stores. For record
   * counts 5, 3, 0 the loop stops at the empty third store and returns 1; when the first store is
   * empty, or on an exception before any step, the result is 0.
   */
  private static int findLastStore(Vector stores) {
	int idx = 0;
	RecordStore st = null;
	try {
	  int count = stores.size();
	  for (int iii = 0; iii < count && ((st = (RecordStore) stores.elementAt(iii)).getNumRecords() != 0); iii++) {
		idx = iii;
	  }

	} catch (Exception ee) {
	  ee.printStackTrace();
	}
	return idx;
  }

  private static RecordStore appendStore(byte type) {
	RecordStore st = null;
	try {
	  Vector stores = storesByType[type];
	  // The name uses the current size as the new position; for example, with two stores "obj0"
	  // and "obj1", it opens "obj2".
	  String name = storePrefixes[type] + stores.size();
	  st = RecordStore.openRecordStore(name, true);
	  stores.addElement(st);
	  // The count is raised and saved, so openStores reopens this store on the next run.
	  recordCounts[type]++;
	  saveRecordCounts();
	} catch (Exception ee) {
	}

	return st;
  }

  private static RecordStore getNextStore(byte type, byte currentIndex) {
	RecordStore nextStore = null;
	Vector stores = storesByType[type];
	try {
	  // It reuses the following store when there is one; only after the last store does it create
	  // another.
	  if (currentIndex < stores.size() - 1) {
		nextStore = (RecordStore) stores.elementAt(currentIndex + 1);
	  } else {
		nextStore = appendStore(type);
	  }
	} catch (Exception ee) {
	}
	return nextStore;
  }

  /**
   * Writes the five counts as bytes. Record 1 is overwritten when the store holds exactly one
   * record; otherwise a record is added, which in a new store gets id 1.
   */
  private static synchronized void saveRecordCounts() {
	RecordStore store = null;
	try {
	  int count = (store = RecordStore.openRecordStore("rmsnum", true)).getNumRecords();
	  ByteArrayOutputStream output = new ByteArrayOutputStream();
	  DataOutputStream outputStream = new DataOutputStream(output);
	  byte[] bytes = null;
	  try {
		for (int iii = 0; iii < 5; iii++) {
		  outputStream.writeByte(recordCounts[iii]);
		}
		outputStream.flush();
		bytes = output.toByteArray();
		if (count == 1) {
		  store.setRecord(1, bytes, 0, bytes.length);
		} else {
		  store.addRecord(bytes, 0, bytes.length);
		}
	  } catch (IOException ee) {
	  } finally {
		try {
		  outputStream.close();
		  output.close();
		} catch (IOException ee) {

		}
		bytes = null;
		output = null;
		outputStream = null;
		// The store is closed in finally, so it is released even when the write fails.
		store.closeRecordStore();
		System.gc();
	  }
	} catch (RecordStoreNotOpenException ee) {
	} catch (RecordStoreException ee) {
	}
  }

  /**
   * Returns true only when "rmsnum" holds exactly one record and all five bytes are read. On a
   * short record, counts read before the failure are already replaced, and modelType is reset to
   * 0.
   */
  private static synchronized boolean loadRecordCounts() {
	RecordStore store = null;
	try {
	  int count;
	  if ((count = (store = RecordStore.openRecordStore("rmsnum", true)).getNumRecords()) != 1)
		return false;
	  byte[] bytes = store.getRecord(1);
	  DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(bytes));
	  try {
		for (int iii = 0; iii < 5; iii++) {
		  recordCounts[iii] = inputStream.readByte();
		}
	  } catch (IOException ee) {
		GameResources.modelType = 0;
		return false;
	  } finally {
		try {
		  inputStream.close();
		} catch (IOException ee) {
		}
		inputStream = null;
		bytes = null;
		System.gc();
	  }
	} catch (RecordStoreNotOpenException ee) {
	  return false;
	} catch (RecordStoreException ee) {
	  return false;
	}
	return true;
  }

  /**
   * Writes the payload into a chunk store of the entry's type. If the chosen store for a new record
   * would exceed 200 KB with the payload, the next store is used or created. entry.flags keeps the store index
   * and entry.expireTime the record id inside it. An existing record id is overwritten in place,
   * and a new one is assigned only when expireTime is -1.
   */
  private static boolean storeInChunk(ResourceEntry entry) {
	byte[] bytes;
	if ((bytes = entry.payload) == null)
	  return false;
	byte type = entry.getFlagType();
	Vector stores = storesByType[type];
	// An entry that already has both a store index and a record id stays in its store; a new one
	// goes to the last non-empty store.
	byte idx = (entry.expireTime != -1 && entry.flags != -1) ? entry.flags : (byte) findLastStore(stores);
	RecordStore store = (RecordStore) stores.elementAt(idx);
	try {
	  synchronized (store) {
		// size in kilobytes after adding the payload
		int sz = store.getSize() + bytes.length >> 10;
		// Addition binds tighter than the shift, so sz is the total size divided by 1024 and
		// rounded down: 204000 + 2000 = 206000 gives 201, above 200, so the next store is used. An
		// update in place never moves.
		if (sz > 200 && entry.expireTime == -1) {
		  store = getNextStore(type, idx);
		  idx++;
		}
		// flags records the store's position, which readRecordBytes and deleteStoredRecord use to
		// find it again.
		entry.flags = idx;
	  }
	} catch (Exception ee) {
	}
	int slot;
	if (entry.expireTime != -1) {
	  // updateRecord returns 1 only on success.
	  if (updateRecord(store, entry.expireTime, bytes) != 1)
		return false;
	} else {
	  if ((slot = addRecordBytes(store, bytes)) == -1)
		return false;
	  // The new record id is kept in expireTime, cast to short, so a later persist overwrites this
	  // same record.
	  entry.expireTime = (short) slot;
	}
	return true;
  }

  public static byte[] readRecordBytes(byte type, String id) {
	Hashtable table;
	ResourceEntry entry;
	byte idx;
	// A flags value of -1 means no chunk was ever stored for the entry, so there are no bytes to
	// read.
	if ((idx = (entry = (ResourceEntry) (table = entriesByType[type]).get(id)).flags) == -1)
	  return null;
	Vector stores;
	RecordStore store = (RecordStore) (stores = storesByType[type]).elementAt(idx);
	return getRecordBytes(store, entry.expireTime);
  }

  /**
   * Deletes the entry's chunk record. It returns false for a null entry, an unset or out-of-range
   * store index, a missing store or an unset record id; an RMS failure is printed and also gives
   * false.
   */
  private static synchronized boolean deleteStoredRecord(ResourceEntry entry) {
	if (entry == null)
	  return false;
	Vector stores = storesByType[entry.getFlagType()];
	byte idx;
	if ((idx = entry.flags) == -1)
	  return false;
	if (idx >= stores.size())
	  return false;
	RecordStore store = (RecordStore) stores.elementAt(idx);
	if (store == null)
	  return false;
	try {
	  if (entry.expireTime == -1)
		return false;
	  store.deleteRecord(entry.expireTime);
	  return true;
	} catch (Exception e) {
	  e.printStackTrace();
	  return false;
	}
  }

  /**
   * Returns the new record id on success, -2 when the store is full and -1 for any other failure.
   * Locking on the store keeps this call from overlapping with the other helpers that lock the
   * same store.
   */
  private static int addRecordBytes(RecordStore store, byte[] bytes) {
	try {
	  synchronized (store) {
		return store.addRecord(bytes, 0, bytes.length);
	  }
	} catch (RecordStoreFullException e) {
	  e.printStackTrace();
	  return -2;
	} catch (Exception e) {
	  e.printStackTrace();
	  return -1;
	}
  }

  /**
   * Returns null for a null store, a negative record id or any read failure.
   */
  private static byte[] getRecordBytes(RecordStore store, int expireTime) {
	if (store == null)
	  return null;
	if (expireTime < 0)
	  return null;
	try {
	  synchronized (store) {
		return store.getRecord(expireTime);
	  }
	} catch (Exception e) {
	  e.printStackTrace();
	  return null;
	}
  }



  /**
   * Returns 1 on success, -2 when the store is full and -1 on any other failure.
   */
  private static int updateRecord(RecordStore store, int expireTime, byte[] bytes) {
	try {
	  synchronized (store) {
		store.setRecord(expireTime, bytes, 0, bytes.length);
	  }
	  return 1;
	} catch (RecordStoreFullException e) {
	  e.printStackTrace();
	  return -2;
	} catch (Exception e) {
	  e.printStackTrace();
	  return -1;
	}
  }

  /**
   * Returns false and prints the error when the record can't be deleted.
   */
  private static boolean deleteRecordAt(RecordStore store, int expireTime) {
	try {
	  synchronized (store) {
		store.deleteRecord(expireTime);
	  }
	  return true;
	} catch (Exception e) {
	  e.printStackTrace();
	  return false;
	}
  }

  /**
   * Writes one record whose field order must match loadUserInfo exactly, since the reader is
   * positional. Each fieldValues entry, userLabel and userDetail must be non-null, because
   * writeUTF throws NullPointerException on null.
   */
  public static synchronized void saveUserInfo() {
	RecordStore store = null;
	try {
	  int size = (store = RecordStore.openRecordStore("userinfo", true)).getNumRecords();
	  ByteArrayOutputStream output = new ByteArrayOutputStream();
	  DataOutputStream outputStream = new DataOutputStream(output);
	  byte[] bytes = null;
	  try {
		outputStream.writeBoolean(AccountSecurityScreen.showIntro);
		outputStream.writeUTF(GameResources.fieldValues[0]);
        outputStream.writeUTF(GameResources.fieldValues[1]);
        outputStream.writeUTF(GameResources.fieldValues[2]);
		outputStream.writeShort(GameResources.selectedItem);
		outputStream.writeByte(GameResources.savedOption);
        outputStream.writeUTF(GameResources.fieldValues[3]);
		outputStream.writeUTF(GameResources.fieldValues[4]);
		outputStream.writeUTF(GameResources.fieldValues[5]);
        outputStream.writeUTF(GameResources.fieldValues[6]);
        outputStream.writeUTF(GameResources.fieldValues[7]);
        outputStream.writeUTF(GameResources.userLabel);
        outputStream.writeUTF(GameResources.userDetail);
        outputStream.writeByte(GameResources.modelType);
        outputStream.writeInt(GameResources.savedValue);
        outputStream.flush();
		bytes = output.toByteArray();
		// A single existing record is replaced; otherwise a record is added, which in a new store
		// gets id 1.
		if (size == 1) {
		  store.setRecord(1, bytes, 0, bytes.length);
		} else {
		  store.addRecord(bytes, 0, bytes.length);
		}
	  } catch (IOException ee) {
	  } finally {
		try {
		  outputStream.close();
		  output.close();
		} catch (IOException ee) {}
		bytes = null;
		output = null;
		outputStream = null;
		store.closeRecordStore();
		System.gc();
	  }
	} catch (RecordStoreNotOpenException ee) {
	} catch (RecordStoreException ee) {
	}
  }

  /**
   * Returns false when "userinfo" doesn't hold exactly one record. When the record runs short, the
   * fields before the failure already hold new values, and modelType is reset to 0.
   */
  public static synchronized boolean loadUserInfo() {
	RecordStore store = null;
	try {
	  int size;
	  if ((size = (store = RecordStore.openRecordStore("userinfo", true)).getNumRecords()) != 1)
		return false;
	  byte[] bytes = store.getRecord(1);
	  DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(bytes));
	  try {
			AccountSecurityScreen.showIntro = inputStream.readBoolean();
			GameResources.fieldValues[0] = inputStream.readUTF();
			GameResources.fieldValues[1] = inputStream.readUTF();
			GameResources.fieldValues[2] = inputStream.readUTF();
			GameResources.selectedItem = inputStream.readShort();
			GameResources.savedOption = inputStream.readByte();
			GameResources.fieldValues[3] = inputStream.readUTF();
			GameResources.fieldValues[4] = inputStream.readUTF();
			GameResources.fieldValues[5] = inputStream.readUTF();
			GameResources.fieldValues[6] = inputStream.readUTF();
			GameResources.fieldValues[7] = inputStream.readUTF();
			GameResources.userLabel = inputStream.readUTF();
			GameResources.userDetail = inputStream.readUTF();
            GameResources.modelType = inputStream.readByte();
            GameResources.savedValue = inputStream.readInt();
        } catch (IOException ee) {
          GameResources.modelType = 0;
          return false;
	  } finally {
		try {
		  inputStream.close();
		} catch (IOException ee) {
	    }
	    inputStream = null;
	    bytes = null;
	    System.gc();
	  }
	} catch (RecordStoreNotOpenException ee) {
	  return false;
	} catch (RecordStoreException ee) {
	  return false;
	}

	return true;
  }

  /**
   * Sets GameResources.firstMap from the record matching userId, or to 0 when no record matches;
   * when the store is empty, firstMap keeps its current value.
   */
  public static synchronized void loadFirstInfo(int userId) {
    RecordStore store = null;
    try {
      int size;
      if ((size = (store = RecordStore.openRecordStore("firstinfo", true)).getNumRecords()) > 0) {
        int index = findFirstInfoIndex(size, store, userId, true);
      }
      store.closeRecordStore();
    } catch (RecordStoreNotOpenException ee) {
    } catch (RecordStoreException ee) {
    }
  }

  /**
   * Each record is 5 bytes: the 4 bytes from intToBytes for userId, then the map byte. An existing
   * record for the user is overwritten; otherwise a record is added.
   */
  public static synchronized void saveFirstInfo(int userId, byte firstMap) {
    RecordStore store = null;
    byte[] bytes=new byte[4+1];
    try {
      int size = (store = RecordStore.openRecordStore("firstinfo", true)).getNumRecords();
      byte[] byteArray = StreamReader.intToBytes(userId);
      System.arraycopy(byteArray, 0, bytes, 0, 4);
      bytes[4] = firstMap;
      if (size > 0) {
        int index = findFirstInfoIndex(size, store, userId, false);
        if (index==-1)
          store.addRecord(bytes, 0, bytes.length);
        else
          store.setRecord(index, bytes, 0, bytes.length);
      } else
        store.addRecord(bytes, 0, bytes.length);
      store.closeRecordStore();
      bytes = null;
    } catch (RecordStoreNotOpenException ee) {
    } catch (RecordStoreException ee) {
    }
  }

  /**
   * Deletes the user's "firstinfo" record if one matches; nothing happens when none does.
   */
  public static synchronized void deleteRoleData(int userId) {
    RecordStore store = null;
    try {
      int size;
      if ((size = (store = RecordStore.openRecordStore("firstinfo", true)).getNumRecords()) > 0) {
        int index = findFirstInfoIndex(size, store, userId, false);
        if (index != -1)
          store.deleteRecord(index);
      }
    } catch (RecordStoreNotOpenException ee) {
    } catch (RecordStoreException ee) {
    }
  }

  /**
   * Loads every record into memory and matches the first one whose leading int equals userId. With
   * _getLevel set, it copies that record's map byte into GameResources.firstMap, defaulting to 0, and
   * returns -1. Otherwise it returns the matching record id, or -1.
   */
  private static synchronized int findFirstInfoIndex(int size,RecordStore store,int userId,boolean _getLevel) {
    int res=-1;
    // One row per record: leading int, map byte and record id; size is the record count the caller
    // read.
    int[][] f = new int[size][3];
    try {
      RecordEnumeration indexEnumeration = store.enumerateRecords(null, null, false);
      byte[] recordData = null;
      int j=0;
      while (indexEnumeration.hasNextElement()) {
        int id=indexEnumeration.nextRecordId();
        recordData = store.getRecord(id);
        f[j][0]=StreamReader.readInt(recordData, 0);
        // The map byte widens with its sign, and the cast back to byte when it is copied restores
        // the original value.
        f[j][1]=recordData[4];
        f[j][2]=id;
        j++;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (_getLevel) {
      GameResources.firstMap = 0;
      for (int i=0;i<size;i++) {
        if (userId==f[i][0]) {
          GameResources.firstMap=(byte)f[i][1];
          break;
        }
      }
    } else
      for (int i=0;i<size;i++) {
        if (userId==f[i][0]) {
          res=f[i][2];
          break;
        }
      }
    f = null;
    return res;
  }

  /**
   * Every entry with kind 2, which markForSave sets, has its live handle dropped, its chunk record
   * deleted and its table entry and index record removed.
   */
  public static final void reloadPending() {
	for (byte iii = 0; iii < 5; iii++)
	  if (entriesByType[iii] != null) {
		Enumeration enum_;

		for (enum_ = entriesByType[iii].keys(); enum_.hasMoreElements();) {
		  ResourceEntry entry;
		  if ((entry = (ResourceEntry) entriesByType[iii].get(enum_.nextElement())).kind == 2) {
			releaseEntry(entry.getFlagType(), entry.accountId, true);
		  }
		}
	  }
  }

  /**
   * Marks the handle's entry with kind 2 and writes its index record right away. An entry must
   * exist under the handle's name.
   */
  public static final void markForSave(LoadableResource handle) {
	if (entriesByType[handle.languageIndex] != null) {
	  ResourceEntry entry;
	  (entry = (ResourceEntry) entriesByType[handle.languageIndex].get(handle.resourceName)).kind = 2;
	  writeRecord(entry);
	}
  }

  public static final void onStartup() {
	// Each call clears one type in order. Only the call that clears TYPE_LONG_AUDIO, when
	// initCount is 4, reopens the stores, resets selectedItem, saves user info and deletes
	// "staticreslist".
	if (clearType(initCount)) {
	  collectGarbage();
	  openStores();
	  GameResources.selectedItem = -1;
      saveUserInfo();
      try {
        RecordStore.deleteRecordStore("staticreslist");
      } catch (RecordStoreNotFoundException ee) {
      } catch (RecordStoreException exception) {
        // A store that doesn't exist is expected here; only other RMS errors are printed.
        exception.printStackTrace();
      }
    }

	initCount++;
  }

  /**
   * Drops the live handle whatever its refCount. With deleteData set, the entry's chunk record,
   * table entry and index record are removed. Otherwise kind is set to 0 and the resource is
   * acquired again; requestLoad then hands the entry to the listener.
   */
  private static void releaseEntry(byte type, String id, boolean deleteData) {
	try {
	  Hashtable hashtable;
	  LoadableResource hh;

	  if ((hashtable = activeByType[type]) != null && (hh = (LoadableResource) hashtable.get(id)) != null) {
		hashtable.remove(id);
		hh.loadState = 0;
		recycle((Action) hh);
	  }
	  if (entriesByType[type] == null)
		return;

	  ResourceEntry entry;
	  if ((entry = (ResourceEntry) entriesByType[type].get(id)) == null) {
		// An unknown id with soft release still calls acquire, which creates the entry through
		// getOrCreateRecord.
		if (!deleteData)
		  acquire(type, id, false);
		return;
	  }
	  if (deleteData) {
		deleteStoredRecord(entry);
		entriesByType[type].remove(id);
		eraseRecord(entry);
	  } else {
		entry.kind = 0;
		acquire(type, id, false);
	  }
	} catch (Exception e) {
	  e.printStackTrace();
	}
  }

  public static final void releaseStatic(byte type, short resId) {
	// This is the same as setStaticRelease with release true.
	releaseEntry(type, String.valueOf(resId), true);
  }

  public static final void releaseStaticSoft(byte type, short resId) {
	// Keeps stored data but resets the entry and acquires the resource again, which adds one
	// reference.
	releaseEntry(type, String.valueOf(resId), false);
  }

  /**
   * With release false, the live handle is dropped and the entry is reset to kind 0 and handed
   * straight to the listener, without acquiring; listener must be set for that path.
   */
  public static final void setStaticRelease(byte type, short resId, boolean release) {
	String id = String.valueOf(resId);
	if (release) {
	  releaseEntry(type, id, true);
	  return;
	}
	Hashtable hashtable;
	LoadableResource hh;
	if ((hashtable = activeByType[type]) != null && (hh = (LoadableResource) hashtable.get(id)) != null) {
	  hashtable.remove(id);
	  hh.loadState = 0;
	  recycle((Action) hh);
	}
	if (entriesByType[type] != null) {
	  ResourceEntry entry;
	  (entry = getOrCreateRecord(type, id)).kind = 0;

	  listener.requestEntry(entry);
	}
  }

  /**
   * Each element is a short[] holding {type, id}. Every resource is acquired and pinned with
   * flagBits 1. The list is stored as a count byte, then a type byte and a short id per element,
   * in one record of "staticreslist".
   */
  public static final void saveStaticList(Vector stateList) {
	int size = stateList.size();
	for (byte i=0;i<size;i++) {
      short[] state=((short[])stateList.elementAt(i));
      LoadableResource handle = acquire((byte)state[0],String.valueOf(state[1]),false);
      if (handle != null)
        handle.flagBits=1;
    }
	RecordStore store = null;
	try {
	  int count = (store = RecordStore.openRecordStore("staticreslist", true)).getNumRecords();
	  ByteArrayOutputStream output = new ByteArrayOutputStream();
	  DataOutputStream outputStream = new DataOutputStream(output);
	  byte[] bytes = null;
	  try {
        int size2 = stateList.size();
        outputStream.writeByte((byte)size2);
        for (byte j=0;j<size2;j++) {
          short[] state = ((short[])stateList.elementAt(j));
          outputStream.writeByte((byte)state[0]);
          outputStream.writeShort(state[1]);
        }
        outputStream.flush();
        bytes = output.toByteArray();
        // A single existing record is replaced; otherwise a record is added, which in a new store
        // gets id 1.
        if (count == 1) {
		  store.setRecord(1, bytes, 0, bytes.length);
		} else {
		  store.addRecord(bytes, 0, bytes.length);
		}
	  } catch (IOException ee) {
	  } finally {
		try {
		  outputStream.close();
		  output.close();
		} catch (IOException ee) {

		}
		bytes = null;
		output = null;
		outputStream = null;
		store.closeRecordStore();
		System.gc();
	  }
	} catch (RecordStoreNotOpenException ee) {
	} catch (RecordStoreException ee) {
	}
  }

  /**
   * Reads the layout saveStaticList writes back into short[2] pairs, with the type byte widened to
   * short. It returns null when there isn't exactly one record or when the record is short.
   */
  public static final Vector loadStaticList() {
	RecordStore store = null;
	try {
	  int count;
	  if ((count = (store = RecordStore.openRecordStore("staticreslist", true)).getNumRecords()) != 1)
		return null;
	  byte[] bytes = store.getRecord(1);
	  DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(bytes));
	  try {
        int size = inputStream.readByte();
        Vector res = new Vector();
  	    for (byte i=0;i<size;i++) {
  	      short[] state=new short[2];
  	      state[0]=(short)inputStream.readByte();
          state[1]=inputStream.readShort();
          res.addElement(state);
  	    }
        return res;
	  } catch (IOException ee) {
	  } finally {
		try {
		  inputStream.close();
		} catch (IOException ee){
	    }
	    inputStream = null;
	    bytes = null;
	    System.gc();
	  }
	} catch (RecordStoreNotOpenException ee) {
	  return null;
	} catch (RecordStoreException ee) {
	  return null;
	}

    return null;
  }


  /** Shown while the game repair wipes each cached type, indexed like storePrefixes. */
  public static final String[] stageNames = new String[] { "Hình ảnh ", "Đối tượng ", "Cảnh ", "Gói ảnh ", "Bản đồ " };

  /**
   * Writes the settings page's tabs (GameResources.slotEnabledTable) as the single record of the
   * "settings" store, like saveUserInfo: per tab byte n, n × byte value (1 on, 0 off; tab 1 slot 6
   * the chat line count, tab 2 slot 7 the name display level). The first save adds record 1.
   */
  public static synchronized void saveSettings() {
	try {
	  RecordStore store = RecordStore.openRecordStore("settings", true);
	  ByteArrayOutputStream output = new ByteArrayOutputStream();
	  DataOutputStream out = new DataOutputStream(output);
	  for (byte tab = 0; tab < GameResources.slotEnabledTable.length; tab++) {
		boolean[] slots = GameResources.slotEnabledTable[tab];
		// The slot count goes first so loadSettings knows how many bytes belong to each tab.
		out.writeByte(slots.length);
		for (byte slot = 0; slot < slots.length; slot++) {
		  if (tab == 1 && slot == 6) {
			out.writeByte(GameScreen2.defaultColumns);
		  } else if (tab == 2 && slot == 7) {
			out.writeByte(GameScreen2.difficultyLevel);
		  } else {
			out.writeByte(slots[slot] ? 1 : 0);
		  }
		}
	  }
	  byte[] bytes = output.toByteArray();
	  if (store.getNumRecords() == 1) {
		store.setRecord(1, bytes, 0, bytes.length);
	  } else {
		store.addRecord(bytes, 0, bytes.length);
	  }
	  store.closeRecordStore();
	} catch (Exception ee) {
	  ee.printStackTrace();
	}
  }

  /**
   * Applies the saved settings (saveSettings) through GameResources.setSlotValue, and the music
   * switch (tab 0 slot 0) to Platform. Returns false when none were saved; a tab saved with more
   * slots than the table has keeps only the slots the table has.
   */
  public static synchronized boolean loadSettings() {
	try {
	  RecordStore store = RecordStore.openRecordStore("settings", true);
	  // The store is closed before parsing, so a short record can't leave it open.
	  byte[] bytes = store.getNumRecords() == 1 ? store.getRecord(1) : null;
	  store.closeRecordStore();
	  if (bytes == null) {
		return false;
	  }
	  DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
	  for (byte tab = 0; tab < GameResources.slotEnabledTable.length; tab++) {
		// The saved count, not the table size, decides how many bytes are read for this tab.
		byte count = in.readByte();
		for (byte slot = 0; slot < count; slot++) {
		  GameResources.setSlotValue(tab, slot, in.readByte());
		}
	  }
	  // This is read after every slot is applied, so it reflects the saved value of tab 0 slot 0.
	  Platform.musicEnabled = GameResources.isSlotEnabled((byte) 0, (byte) 0);
	  return true;
	} catch (Exception ee) {
	  ee.printStackTrace();
	  return false;
	}
  }
}
