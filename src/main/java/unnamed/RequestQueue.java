/*
 * Runs server requests on one background thread that the constructor starts. The synchronized
 * request methods append to four parallel Vectors (operation, listener, argument string, id) and
 * notify; run waits on the same monitor, removes the oldest entry from all four and, outside the
 * lock, parses the argument, calls the matching Board network helper and reports to the listener.
 * Requests are served strictly in the order they were queued. stop sets a flag and wakes the
 * worker; once it is set, no listener method is called and requests still queued are never run.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * Worker thread that runs queued server requests one at a time and reports
 * the results to a {@link ResultListener}.
 */
public final class RequestQueue implements Runnable {
    /**
     * The four Vectors share indexes: each enqueue method adds to all of them under the lock and
     * run removes the head from all of them, so their sizes stay equal.
     */
    private Vector opQueue = new Vector(); // operation code of each queued request
    private Vector callbacks = new Vector(); // listener of each queued request
    private Vector args = new Vector(); // argument string of each queued request

    // operation codes
    private static final Integer OP_DOWNLOAD = new Integer(-1);
    /**
     * run compares operation codes with ==, so dispatch works only because the enqueue methods add
     * these same static Integer objects; a newly built Integer of equal value would match no
     * branch.
     */
    private static final Integer OP_NICKNAME = new Integer(-2);
    private static final Integer OP_RECOMMEND = new Integer(-5);

    /**
     * Volatile because run reads it at the top of its loop without holding the lock.
     */
    private volatile boolean stopped; // set once the worker has to quit

    // id handed to the listener with each result
    private Vector requestIds = new Vector();
    /**
     * Pre-incremented on each enqueue, so ids start at 1 and grow by one per request.
     */
    private static int nextId;

    /**
     * Stops the worker thread.
     */
    public final void stop() {
        // The flag is set before notify so that a worker woken from wait sees it at once and
        // returns; a request already running finishes, but its result is not reported.
        stopped = true;
        synchronized (this) {
            this.notify();
        }
    }

    /**
     * Processes queued requests until stopped.
     */
    public final void run() {
        while (!stopped) {
            Integer opId;
            String arg;
            ResultListener listener;
            int requestId;

            synchronized (this) {
                // wait sits in a loop, so a wake-up with nothing queued (including an interrupt,
                // which is ignored) simply waits again.
                while (opQueue.size() == 0) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {}
                    if (stopped) {
                        return;
                    }
                }
                // take the oldest request
                opId = (Integer) opQueue.elementAt(0);
                listener = (ResultListener) callbacks.elementAt(0);
                arg = (String) args.elementAt(0);
                requestId = ((Integer) requestIds.elementAt(0)).intValue();

                // Reading and removing happen under one lock so a concurrent enqueue cannot shift
                // the entries; the slow network work runs after the lock is released, so callers
                // can keep queueing.
                opQueue.removeElementAt(0);
                callbacks.removeElementAt(0);
                args.removeElementAt(0);
                requestIds.removeElementAt(0);
            }

            if (opId == OP_DOWNLOAD) {
                // arg: "key|kind"
                int idx = arg.indexOf("|");
                String key = arg.substring(0, idx);
                int kind = Integer.parseInt(arg.substring(idx + 1));
                DataInputStream dis =
                    Board.openDownload(kind, 10, key);
                if (dis != null) {
                    Board r = new Board(false, false, false, false, false);
                    if (r.load(dis) > -1 && !stopped) {
                        listener.onDownload(requestId, r, key, kind);
                        continue;
                    }
                }
                if (!stopped) {
                    listener.onDownloadFailed(requestId);
                }
            } else if (opId == OP_NICKNAME) {
                // The buffer starts as the queued "name|password" text, and whatever it holds
                // after fetchProperty is what onNickname receives when the result is positive.
                StringBuffer nick = new StringBuffer(arg);
                int result = Board.fetchProperty("nickname", nick);
                if (!stopped) {
                    if (result > 0) {
                        listener.onNickname(requestId, nick.toString());
                    } else {
                        listener.onNicknameFailed(requestId, result);
                    }
                }
            } else if (opId == OP_RECOMMEND) {
                Vector segments = null;
                DataInputStream in = null;
                DataOutputStream out = null;
                HttpConnection httpConnection = null;
                try {
                    httpConnection = Board.openConnection();
                    out = Board.openOutput(httpConnection, 1);
                    // Writes the request name, then reads a status int; only a positive status is
                    // followed by a count and that many UTF strings.
                    out.writeUTF("M7RecommendGame");
                    in = Board.openInput(httpConnection);
                    int op = in.readInt();
                    if (op > 0) {
                        int total = 0;
                        int length = in.readInt();
                        segments = new Vector(length);
                        while (total < length) {
                            String seg = in.readUTF();
                            total++;
                            segments.addElement(seg);
                        }
                    }
                } catch (Exception ignored) {
                    // Any exception, as well as a status of 0 or below, leaves segments null and
                    // leads to onRecommendFailed; a count of 0 yields an empty Vector and
                    // onRecommend.
                    segments = null;
                } finally {
                    // Each close has its own try, so a failure closing one stream still lets the
                    // others close.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (httpConnection != null) {
                        try {
                            httpConnection.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                if (!stopped) {
                    if (segments != null) {
                        listener.onRecommend(requestId, segments);
                    } else {
                        listener.onRecommendFailed(requestId);
                    }
                }
            } else if (opId == OP_DETAIL) {
                // arg: "slotId|password" with an optional "|suffix"
                StringBuffer response = new StringBuffer();
                int idx = arg.indexOf("|");
                int next = arg.indexOf("|", idx + 1);
                int slotId = Integer.parseInt(arg.substring(0, idx));
                String suffix = null;
                String password;
                // "12|pw" gives slot 12, password "pw" and a null suffix; "12|pw|x" adds the
                // suffix "x".
                if (next != -1) {
                    password = arg.substring(idx + 1, next);
                    suffix = arg.substring(next + 1);
                } else {
                    password = arg.substring(idx + 1);
                }
                int result = Board.querySlot(slotId, password, suffix, response);
                if (!stopped) {
                    if (result >= 0) {
                        listener.onDetail(requestId, result, response.toString());
                    } else {
                        listener.onDetailFailed(requestId);
                    }
                }
            } else if (opId == OP_STATUS) {
                // arg: "slotId|password" with an optional "|suffix"
                StringBuffer response = new StringBuffer();
                String suffix = null;
                int idx = arg.indexOf("|");
                int next = arg.indexOf("|", idx + 1);
                int slotId = Integer.parseInt(arg.substring(0, idx));
                String password;
                if (next != -1) {
                    password = arg.substring(idx + 1, next);
                    suffix = arg.substring(next + 1);
                } else {
                    password = arg.substring(idx + 1);
                }
                int result = Board.querySlot(slotId, password, suffix, response);
                // Unlike the detail request, a negative result calls no listener method at all.
                if (!stopped && result >= 0) {
                    listener.onStatus(requestId, result, response.toString());
                }
            } else if (opId == OP_SEARCH) {
                // arg: "key" or "key|precision"
                String precision = null;
                // Splitting at the last '|' lets the key contain '|' while the precision cannot:
                // "a|b|c" gives key "a|b" and precision "c", and onSearch receives only the key.
                int idx = arg.lastIndexOf('|');
                if (idx >= 0) {
                    String key = arg.substring(0, idx);
                    precision = arg.substring(idx + 1);
                    arg = key;
                }
                StringBuffer response = new StringBuffer();
                int result = Board.search(arg, precision, response);
                if (!stopped) {
                    String text = response.toString();
                    if (result > 0) {
                        listener.onSearch(requestId, arg, text);
                    } else {
                        listener.onSearchFailed(requestId, text, result);
                    }
                }
            } else if (opId == OP_CHECK) {
                // arg: "slotId" or "slotId|password"
                int idx = arg.indexOf("|");
                String password = null;
                int slotId;
                // requestCheck queues only the slot id, so its requests take the branch with a
                // null password.
                if (idx != -1) {
                    slotId = Integer.parseInt(arg.substring(0, idx));
                    password = arg.substring(idx + 1);
                } else {
                    slotId = Integer.parseInt(arg);
                }
                int result = Board.checkSlot(slotId, password);
                if (!stopped) {
                    if (result > 0) {
                        listener.onCheckOk(requestId, slotId);
                    } else {
                        listener.onCheckFailed(requestId);
                    }
                }
            }
        }
    }

    private final static Integer OP_CHECK = new Integer(-4);
    private final static Integer OP_SEARCH = new Integer(-6);
    private final static Integer OP_DETAIL = new Integer(-7);
    private final static Integer OP_STATUS = new Integer(-8);

    public RequestQueue() {
        // The worker thread starts at once and keeps running until stop is called.
        stopped = false;
        Thread th = new Thread(this);
        th.start();
    }

    public final synchronized void requestRecommend(ResultListener rl) {
        opQueue.addElement(OP_RECOMMEND);
        callbacks.addElement(rl);
        // The recommend branch of run never reads its argument, so null is queued.
        args.addElement(null);
        requestIds.addElement(new Integer(++nextId));
        this.notify();
    }

    /**
     * Queues a nickname request.
     * 
     * @param name nickname to register or log in with
     * @param password password, may be null
     * @param rl listener that receives the result
     */
    public final synchronized void requestNickname(String name, String password, ResultListener rl) {
        opQueue.addElement(OP_NICKNAME);
        callbacks.addElement(rl);
        // A null password becomes an empty string, so the argument always contains the '|'
        // separator.
        args.addElement(name + "|" + (password == null ? "" : password));
        requestIds.addElement(new Integer(++nextId));
        this.notify();
    }

    /**
     * Queues a check of a slot.
     * 
     * @param slotId slot id
     * @param rl listener that receives the result
     */
    public final synchronized void requestCheck(
        int slotId,
        ResultListener rl) {
        opQueue.addElement(OP_CHECK);
        callbacks.addElement(rl);
        String arg = Integer.toString(slotId);
        args.addElement(arg);
        requestIds.addElement(new Integer(++nextId));
        this.notify();
    }

    /**
     * Queues a download.
     * 
     * @param key key of the download
     * @param rl listener that receives the result
     */
    public final synchronized void requestDownload(
        String key,
        ResultListener rl) {
        opQueue.addElement(OP_DOWNLOAD);
        callbacks.addElement(rl);
        args.addElement(key + "|" + String.valueOf(0));
        requestIds.addElement(new Integer(++nextId));
        this.notify();
    }

    /**
     * Queues a search.
     * 
     * @param key search key
     * @param precision optional part appended after the key, may be null
     * @param rl listener that receives the result
     */
    public final synchronized void requestSearch(
        String key,
        String precision,
        ResultListener rl) {
        opQueue.addElement(OP_SEARCH);
        callbacks.addElement(rl);
        // run splits the search argument at its last '|', which this appended separator becomes.
        if (precision != null)
            key = key + '|' + precision;
        args.addElement(key);
        requestIds.addElement(new Integer(++nextId));
        this.notify();
    }

    /**
     * Queues a status request.
     * 
     * @param slotId slot id
     * @param password password sent with the request
     * @param rl listener that receives the result
     * @return id of the queued request
     */
    public final synchronized int requestStatus(
        int slotId,
        String password,
        ResultListener rl) {
        opQueue.addElement(OP_STATUS);
        callbacks.addElement(rl);
        String arg = String.valueOf(slotId) + "|" + password;
        args.addElement(arg);
        requestIds.addElement(new Integer(++nextId));
        this.notify();
        // Read while still holding the lock, so no other enqueue on this queue can change it first
        // and the returned value is the id of the request just queued.
        return nextId;
    }

    /**
     * Queues a detail request.
     * 
     * @param slotId slot id
     * @param password password sent with the request
     * @param rl listener that receives the result
     * @return id of the queued request
     */
    public final synchronized int requestDetail(
        int slotId,
        String password,
        ResultListener rl) {
        opQueue.addElement(OP_DETAIL);
        callbacks.addElement(rl);
        String arg = String.valueOf(slotId) + "|" + password;
        args.addElement(arg);
        requestIds.addElement(new Integer(++nextId));
        this.notify();
        // As in requestStatus, the lock guarantees this is the id just assigned to the detail
        // request.
        return nextId;
    }
}
