/**
 * 后台资源加载线程 — 消费 ResourceStore.queue 中排队的资源并通知回调
 */
final class CacheInit implements Runnable {
    /**
     * The thread is built in the field initializer with this object as its target, and the
     * constructor starts it, so loading begins as soon as an instance exists.
     */
    private Thread worker = new Thread(this);

    public CacheInit() {
        this.worker.start();
    }

    public final void run() {
        // 获取当前线程引用，用于判断线程是否被外部替换
        Thread workerThread = Thread.currentThread();
        // The loop continues only while the running thread is still the one stored in worker, and
        // nothing in this class reassigns that field.
        while(workerThread == this.worker) {
            byte loadCount = 0;  // 本轮已加载的资源数量

            // Each pass handles at most one queued request, because loadCount must stay below 1.
            // The thread then waits up to 100 ms, which paces the work to about one resource per
            // wake-up.
            try {
                // 循环处理队列中的加载请求，每轮最多消费 1 个
                while(ResourceStore.queue.size() > 0 && loadCount < 1) {
                    LoadableResource loadable;
                    byte languageId  = (loadable = (LoadableResource)ResourceStore.queue.elementAt(0)).languageIndex;
                    String resourceName = loadable.resourceName;
                    // 从缓存表查找资源记录
                    ResourceEntry record = ResourceStore.getOrCreateRecord(languageId, resourceName);

                    // bit7 置位时由资源自行加载；否则使用记录中的数据或从存储读取
                    if((record.status & 128) != 0) {
                        loadable.loadFromResource();
                    } else {
                        byte[] compressedData;
                        // A payload already cached on the record is used first, and storage is
                        // read only when it is null. If both are null, nothing is loaded, but the
                        // request is still dequeued.
                        if((compressedData = record.payload) == null) {
                            compressedData = ResourceStore.readRecordBytes(languageId, resourceName);
                        }

                        if(compressedData != null) {
                            loadable.loadFromBytes(compressedData);
                        }
                    }

                    ++loadCount;
                    // 从队列头部移除已处理的请求
                    if(ResourceStore.queue.size() > 0) {
                        // The head is removed only after loading, so it stays at the front of the
                        // queue while it is processed. The size check guards against the queue
                        // having been emptied in the meantime.
                        ResourceStore.queue.removeElementAt(0);
                    }
                }

                synchronized(this) {
                    // wait needs the monitor of this object, which is why it sits inside the
                    // synchronized block. It returns after 100 ms or earlier if notified.
                    this.wait(100L);
                }

                Thread.yield();
            } catch (Exception e) {
                e.printStackTrace();
                // 加载失败时丢弃队列头部的请求，避免阻塞后续请求
                if(!(e instanceof InterruptedException) && ResourceStore.queue.size() > 0) {
                    ResourceStore.queue.removeElementAt(0);
                }
            }
        }
    }
}
