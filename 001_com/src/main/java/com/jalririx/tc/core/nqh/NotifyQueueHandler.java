package com.jalririx.tc.core.nqh;

import com.jalririx.tc.core.erm.TCEventListener;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

/**
 * <p>
 * このクラスは，Event Generator のコンポーネントから提供されたイベント
 * のリクエストの処理および See: {@link TCEventListener} ターゲットへの
 * コールバックを行う．
 * </p><p>
 * リターンされた listener の呼び出しは，以下の順序で行う．すなわち，
 * TCEventManager.addEventListener(...) による呼び出しと同じ順序で
 * listener を呼び出すようにします．NQH は「シングルスレッド」ではない
 * が，listener に対する Callback を順序通りに行うというタスクをアサイン
 * されているため，内部的に listener を持ち，彼らの呼び出しを管理（処理）
 * しなければならない．
 * <br>（注：したがって，実際の event に対する event callback は重複する
 * 可能性がある．あるポイントでは，一つの listener 、当該 listener では，
 * 最初の event を直列処理し，その後，次の listener、彼の Callback と
 * 続けていう．>1 event が >1 listener に対してキューされている場合）
 * </p><p>
 * See: {@link TCEventListener}
 * </p>
 */
public class NotifyQueueHandler
{
	private static NotifyQueueHandler queueHandler;
	
	/**
	 * NQH の single point は，event と listener のペアが，Callback に対して
	 * リクエストされたことです．注：event と listener の順番は，listener が
	 * event に対して登録した順序と同じです．したがって，addEventListenerPair
	 * で，この順番を保持しなければならない．
	 */
	public void addEventListenerPair( PropertyContainer eventIn, 
		TCEventListener listenerIn )
	{
		// Events for the same listener share one generator and one FIFO, so they are delivered in
		// the order added. Different listeners are called on separate threads.
		CallbackGenerator cbg = null;
		
		//  まず，この listenr のCalbackGeneratorが存在するかチェック
		
		cbg = poolGenerators.getGeneratorForListener( listenerIn );
		
		//  そして，リクエストを処理するためにこの CallbackGenerator 
		//  の queue であるFIFO へ追加
		
		cbg.getFifo().add( new PendingNotification( eventIn,
			listenerIn ) );
	}
	
	//  これは，CallbackGenerator のインスタンスの POOL を維持
	
	private CallbackGeneratorPool poolGenerators;
	
	/**
	 * Created on the first call. Later calls return the same instance.
	 */
	public static NotifyQueueHandler getInstance()
	{	
		if(queueHandler==null)
		{
		  queueHandler=new NotifyQueueHandler();
		  Log.write("NotifyQueueHandler singleton created", "");
		}
		
		return queueHandler;
		
	}
	
	private NotifyQueueHandler()
	{
		// Every call to addEventListenerPair uses the pool, so it must be created here in the
		// constructor.
		poolGenerators = new CallbackGeneratorPool();
	}
}
