/*
 * Runs task objects on their own threads, capping how many run at once and keeping the overflow in
 * a FIFO queue. add either starts a thread or enqueues; each thread, when its task ends,
 * decrements the shared count and feeds the next queued task back through add. All counters are
 * guarded by the class lock, shared by the static synchronized methods and the threads' finally
 * block.
 */
package jvc.util;

import java.util.concurrent.ConcurrentLinkedQueue;

import jvc.queue.BaseTask;
import jvc.util.db.Insert;
import jvc.util.db.Update;

public class QueueUtils {

    private static Integer usedCount = 0;
    private final static int maxThread = 10;

    private static ConcurrentLinkedQueue<Object> queue = new java.util.concurrent.ConcurrentLinkedQueue<Object>();

    /**
     * High-water mark of the waiting queue; it is only ever raised.
     */
    private static int maxQueueSize = 0;

    /**
     * 获取使用的线程数.
     */
    public synchronized static int getUsedCount() {
        return usedCount;
    }
    
    /**
     * 获取队列中的等待个数.
     */
    public synchronized static int getQueueSize() {
        return queue.size();
    }
    
    /**
     * 获取队列中等待最多的个数.
     */
    public synchronized static int getMaxQueueSize() {
        return maxQueueSize;
    }
    
    private synchronized static void addCount(int count) {
        usedCount = usedCount + count;
    }

    /**
     * 向队列中添加任务对象，有线程时直接执行，没有线程则放到等待队列中，等待执行.
     * 
     * @param task 需要在独立线程中执行的对象，可以是：BaseTask,Insert及Update对象
     */
    public synchronized static void add(Object task) {
        int usedCount= getUsedCount();
        // A task waits only once the count exceeds maxThread: with 10 threads running an eleventh
        // still starts, and the next call queues.
        if (usedCount > maxThread) {
            queue.add(task);
            
            int queueSize = queue.size();
            if(maxQueueSize < queueSize) {
                maxQueueSize = queueSize;
            }
            
            return;
        }
        addCount(1);
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // An object of any other type runs nothing but still takes and returns a slot.
                    if (task instanceof BaseTask) ((BaseTask) task).execute();
                    if (task instanceof Insert) ((Insert) task).execute();
                    if (task instanceof Update) ((Update) task).execute();
                } finally {
                    // 与add同锁：释放线程和取下一个任务之间不能有任务入队
                    synchronized (QueueUtils.class) {
                        addCount(-1);
                        Object obj = queue.poll();
                        // Re-entering add while holding the lock works because Java monitors are
                        // reentrant, and with the slot just freed add starts the polled task on a
                        // new thread.
                        if (obj != null) add(obj);
                    }
                }
            }
        };
        t.start();
    }

    public static void main(String[] args) {
    }
}
