// Background thread that continuously polls the socket for inbound data and updates activity
final class ConnectionWatchdog implements Runnable {
    private Thread thread;
    private final NetConnection owner;
    public ConnectionWatchdog(NetConnection owner) {
        this.owner = owner;
        thread = new Thread(this);
        thread.start();
    }

    // Poll connection, update the activity timestamp, short sleep, and yield to scheduler
    public final void run() {
        Thread activeThread = Thread.currentThread();

        // Clearing thread makes the loop exit after the current pass; a replacement thread would
        // also stop this one.
        while (activeThread == thread) {
            try {
                NetConnection.receive(owner);
                NetConnection.getOwner(owner).lastActivity = GameUtil.now();
                synchronized (this) {
                    // Waiting on this lets a notify cut the 100 ms pause short.
                    wait(100);
                }
                Thread.yield();
            } catch (Exception e) {
            	e.printStackTrace();
                System.err.println("Socket Connection is abort");
                // Update the connection status, stop polling and close
                owner.status = NetConnection.statusOpen;
                thread = null;
                owner.close2();
            }
        }
    }
}
