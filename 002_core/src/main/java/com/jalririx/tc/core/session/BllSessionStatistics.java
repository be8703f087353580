/*
 * Tracks message queue and transfer statistics as six Counter objects, each keeping a current
 * value and the highest value reached. Every change made through add, subtract, increment or
 * decrement goes through setCurrent, which keeps the peak up to date.
 */
package com.jalririx.tc.core.session;

public class BllSessionStatistics
{
    public class Counter
    {
        public long getCurrent() 
        { 
            return current; 
        }
        
        /**
         * The peak only rises. Example: current 5 and peak 5, then subtract 2 gives current 3 and
         * peak 5; then add 4 gives current 7 and peak 7.
         */
        public void setCurrent(long value)
        {
            if (current != value)
            {
                current = value;
                if (peak < current)
                {
                    peak = current;
                }
            }
        }
  
        public long getPeak()
        {
            return peak;
        }
        
        /**
         * The peak is set directly, without any check against current, so it can fall below
         * current until the next rise.
         */
        public void setPeak(long value)
        {
            if (peak != value)
            {
                peak = value;
            }
        }
        
        /**
         * Current is cleared first, which cannot raise the peak, and then the peak is cleared.
         */
        public void reset()
        {
            setCurrent(0);
            setPeak(0);
        }
        
        public void add(long value) 
        { 
            setCurrent(current + value);
        }

        public void subtract(long value) 
        { 
            setCurrent(current - value); 
        }

        public void increment()
        { 
            add(1);
        }
        
        public void decrement()
        { 
            subtract(1);
        }
        
        private long current;
        private long peak;  
    }

    public Counter getQueuedMessageBytes()
    {
        return queuedMessageBytes;
    }
    
    public Counter getQueuedMessageCount()
    {
        return queuedMessageCount;
    }
    
    public Counter getTotalTxMessageBytes()
    {
        return totalTxMessageBytes;
    }

    public Counter getTotalTxMessageCount()
    {
        return totalTxMessageCount;
    }

    public Counter getTotalRxMessageBytes()
    {
        return totalRxMessageBytes;
    }

    public Counter getTotalRxMessageCount()
    {
        return totalRxMessageCount;
    }

    private final Counter queuedMessageBytes = new Counter();
    private final Counter queuedMessageCount = new Counter();
    private final Counter totalTxMessageCount = new Counter();
    private final Counter totalTxMessageBytes = new Counter();
    private final Counter totalRxMessageCount = new Counter();
    private final Counter totalRxMessageBytes = new Counter();
   
}
