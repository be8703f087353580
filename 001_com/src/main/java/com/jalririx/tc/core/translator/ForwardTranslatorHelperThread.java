/*
 * Runs one forward translation job on its own thread and tracks itself in a list of live helpers
 * that other helpers share. The constructor stores the job's inputs and adds the thread to that
 * list while holding the list's lock. run passes the inputs to
 * ForwardTranslatorUtils.loadController, then removes the thread and, once the list is empty,
 * notifies one thread waiting on the list's monitor.
 */
package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.HashMap;
import java.util.List;

class ForwardTranslatorHelperThread extends DaemonThread
{
    private String name = "ForwardTranslatorHelperThread";

    /**
     * Shared with every helper built from the same list; each read or change of its contents here
     * happens while holding its monitor.
     */
    private List listHelperThreads;
    private ForwardTranslatorUtils forwardTranslatorUtils = new ForwardTranslatorUtils();


    PropertyContainer refObj;
    PropertyContainer requestedConfig;
    PropertyContainer actualConfig;
    TranslationResultContainer result;
    HashMap linkTable;
    int testCenterUniqueID;
    int commandType;
    int actionId;
    UpdateInfo updateInfo;

    protected ForwardTranslatorHelperThread(List listHelperThreads, PropertyContainer refObj, PropertyContainer requestedConfig, PropertyContainer actualConfig,
                                            TranslationResultContainer result, HashMap linkTable, int testCenterUniqueID, int commandType, int actionId, UpdateInfo updateInfo)
    {
        super("");

        // The number comes from the list size before this thread adds itself, so with two helpers
        // already listed the name becomes ForwardTranslatorHelperThread #3.
        name = name + " #" + (listHelperThreads.size() + 1);
        setName(name);

        this.listHelperThreads = listHelperThreads;

        this.refObj = refObj;
        this.requestedConfig = requestedConfig;
        this.actualConfig = actualConfig;
        this.result = result;
        this.linkTable = linkTable;
        this.testCenterUniqueID = testCenterUniqueID;
        this.commandType = commandType;
        this.actionId = actionId;
        this.updateInfo = updateInfo;

        // Registration happens in the constructor, so the thread is counted from the moment it is
        // built, before start is called.
        synchronized(listHelperThreads)
        {
            listHelperThreads.add(this);
        }
    }

    public void run()
    {
        try
        {
            forwardTranslatorUtils.loadController(refObj, requestedConfig, actualConfig, result,
                                                linkTable, testCenterUniqueID, commandType, actionId, updateInfo);

            // Removal and the emptiness check share one lock, so only the helper that leaves the
            // list empty sends the notification.
            synchronized(listHelperThreads)
            {
                listHelperThreads.remove(this);

                if (listHelperThreads.size() == 0)
                {
                    listHelperThreads.notify();
                }
            }
        }
        catch (Exception e)
        {
            // A failed job deregisters and notifies in the same way as a successful one, so the
            // list ends in the same state; the stack trace is printed only after the lock is
            // released.
            synchronized(listHelperThreads)
            {
                listHelperThreads.remove(this);

                if (listHelperThreads.size() == 0)
                {
                    listHelperThreads.notify();
                }
            }

            e.printStackTrace();
        }
    }
}
