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
        try {
            // The thread waits only once. After an interrupt, the list can still be empty when
            // removeFirst runs.
            if (data.size() == 0)
                wait();
        }
        catch (InterruptedException inx) {
            inx.printStackTrace();
        }
        return data.removeFirst();
    }
}
