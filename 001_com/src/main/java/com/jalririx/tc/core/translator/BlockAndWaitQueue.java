package com.jalririx.tc.core.translator;

class BlockAndWaitQueue extends Queue {
    /**
     * enqueue adds an item to the end of the data list.
     */
    public synchronized boolean enqueue(Object newItem) {
        data.addLast(newItem);
        notifyAll();
        return true;
    }

    /**
     * dequeue removes and returns the data from the front of the
     * list.
     */
    public synchronized Object dequeue() {
        boolean interrupted = false;
        // The thread waits until the list holds an item. An interrupt is noted and
        // restored once the item is taken.
        while (data.size() == 0) {
            try {
                wait();
            }
            catch (InterruptedException inx) {
                inx.printStackTrace();
                interrupted = true;
            }
        }
        if (interrupted)
            Thread.currentThread().interrupt();
        return data.removeFirst();
    }
}
