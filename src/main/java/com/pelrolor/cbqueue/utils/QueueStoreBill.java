/*
 * Buffers SQL statement strings and runs them against a database in batched transactions. Callers
 * hand statements to storeInQueue. With customQueueLogic set, which is the default, each one goes
 * onto the shared static extList; otherwise it is sent as a MapMessage through a transacted JMS
 * session. On one shared instance, produce moves items from extList into the bounded instance
 * list, and consume drains that list into a JDBC Statement batch, committing after more than 500
 * statements or when PROGRAM_ACTION is STOP. The two methods loop indefinitely and need separate
 * threads, which hand off through wait/notify on the instance.
 */
package com.pelrolor.cbqueue.utils;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Statement;
import java.util.LinkedList;

import javax.jms.MapMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class QueueStoreBill {

	private static Logger log=Logger.getLogger("QueueStore Bill");
	/**
	 * The JMS session, connection and sender are static, so every instance and thread shares one
	 * set; createQueueSession fills them and destroyQueueSession closes them.
	 */
	static QueueSession qsession = null;
	static QueueConnection qconn = null;
	static QueueSender qsender = null;
	
	/**
	 * Hand-off buffer between produce and consume on the same instance, touched only while holding
	 * that instance's monitor.
	 */
	LinkedList<String> list=new LinkedList<String>();
	static LinkedList<String> extList=new LinkedList<String>();
    /**
     * produce waits while list holds this many items: with 2 queued it blocks until consume
     * removes one.
     */
    int capacity=2;
    /**
     * Statements batched since the last commit; consume flushes when it exceeds 500, i.e. on the
     * 501st statement.
     */
    int commit_count=0;
    
    Connection con=null;
    Statement st=null;
    
    /**
     * consume reads this after every wakeup and every batched statement; "STOP", in any letter
     * case, makes it execute and commit the pending batch at once.
     */
    public static String PROGRAM_ACTION="RUN";
    
    static boolean customQueueLogic = true;
	
	public static void createQueueSession() {
		try {
			InitialContext ctx = new InitialContext();
			log.info("Initial Context : "+ctx);

			Object tmp = ctx.lookup("java:/ConnectionFactory");
			QueueConnectionFactory qcf = (QueueConnectionFactory) tmp;

			qconn = qcf.createQueueConnection();

			// A transacted session, so a sent message only takes effect at qsession.commit(); the
			// acknowledge mode is then ignored by JMS.
			qsession = qconn.createQueueSession(true,
					Session.AUTO_ACKNOWLEDGE);

			Queue q =  (Queue) ctx.lookup("/queue/WiPayQueue");
			
			qconn.start();
			
			qsender = qsession.createSender(q);
			
			log.info("QSender : "+qsender);

		} catch (Exception e) {
			log.error("in createQueueSession "+e);
			e.printStackTrace();
		}
	}//end of method

	public static void destroyQueueSession() {
		try {
			// The connection is stopped before the session and connection are closed.
			if (qconn!=null)
				qconn.stop();
			if (qsession != null){
				qsession.close();
			}
			if (qconn != null){
				qconn.close();
			}
		} catch (Exception e) {
			log.error("in destroyQueueSession "+e);
		}
	}//end of method


	@Override
	protected void finalize(){
		destroyQueueSession();
	}//end of method
	
	public static synchronized void storeInQueue(String query,String dsn) {
		storeInQueue(query);
	}
		

	public static synchronized void storeInQueue(String query) {
		MapMessage mm =null;
    	try {
    		if(customQueueLogic)   storeInCustomQueue(query);
    		else{
    			
    			// The session is created lazily on the first JMS send.
    			if(qsession == null)  createQueueSession();
    			
    			try{
    				mm = qsession.createMapMessage();
    			}catch(javax.jms.IllegalStateException je){
    				log.info(" storeInQueue:: "+je.getMessage());
    				destroyQueueSession();
    				createQueueSession();
    				mm = qsession.createMapMessage();
    			}
    			mm = qsession.createMapMessage();
    			mm.setString("query", query);
    			qsender.send(mm);
    			qsession.commit();
    		 }
    	}catch(Exception e){
    		e.printStackTrace();
    		log.error("In bill queue store "+e);
    	}finally{
    		mm =null;
    	}
    }//end of method
	
	/**
	 * Exceptions are printed and swallowed, so callers never see a failed enqueue.
	 */
	public static synchronized void storeInCustomQueue(String query) {
		try {
			addToPC(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addToPC(String msg) {
		try {
			
			log.info("Message : "+msg);
			// extList is a plain LinkedList, so every use of it holds the class lock.
			synchronized (QueueStoreBill.class) {
				extList.add(msg);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}//end of try-catch block catch 
		
	}//end of method

	public void produce() throws InterruptedException {
		while (true) {
			// If extList is empty this pass adds nothing but still notifies and loops straight
			// back.
			synchronized (this) {
				while (list.size() == capacity)
					wait();
				// Taking the class lock matches addToPC, so enqueuing and removing never
				// interleave on extList.
				synchronized (QueueStoreBill.class) {
					if(!extList.isEmpty()){
						String msg = extList.removeFirst();
						log.info("Producer produced-" + msg);
						list.add(msg);
					}
				}
				notify();
			}
		}
	}
	
	
	public void consume() throws InterruptedException {
		try { commit_count=0;
			if(st!=null)	st.clearBatch();
			while (true) {
				synchronized (this) {
					log.info("List size : "+list.size());
					// After each wakeup with the list still empty, a STOP flushes any pending
					// batch, then waits again.
					while (list.size() == 0){
						wait();
						if(PROGRAM_ACTION.equalsIgnoreCase("STOP")){
							log.info("PROGRAM STOPPED | EXECUTING TRANSACTION BATCH..");
							if(con!=null && st!=null) {
							 st.executeBatch();
							 st.clearBatch();
							 con.commit();
							 commit_count=0;
							}
						}
					}

					String msg = list.removeFirst();
					log.info("Consumer consumed:" + msg);
					try{
						// The connection opens on the first statement with autocommit off, so
						// nothing persists until an explicit commit.
						if(con==null){
							con = CommonUtility.getConnection();
							con.setAutoCommit(false);
							if(st==null)	st = con.createStatement();
						}
						st.addBatch(msg);
						commit_count++;
						if(commit_count>500){
							st.executeBatch();
							st.clearBatch();
							con.commit();
							commit_count=0;
						}
						if(PROGRAM_ACTION.equalsIgnoreCase("STOP")){
							log.info("PROGRAM STOPPED | EXECUTING TRANSACTION BATCH..");
							st.executeBatch();
							st.clearBatch();
							con.commit();
							commit_count=0;
						}
					}catch(BatchUpdateException e){
						try{
						 con.commit();
						}catch(Exception ce){ce.printStackTrace();}
						commit_count=0;
						log.info("B.U.E : "+e);
					}catch(Exception e){
						e.printStackTrace();
						// The batch is dropped with the connection; the next query opens a new one.
						try{ if(con!=null) con.close(); }catch(Exception ce){ce.printStackTrace();}
						con=null; st=null; commit_count=0;
					}
					// Wakes a producer blocked on a full list.
					notify();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			log.info("QueueStoreBill - Consumer Finally called.");
			// On exit, statements still pending are executed and committed before the statement
			// and connection are closed.
			try{if(commit_count>0 && st!=null){
				st.executeBatch();
				con.commit();
			}}catch(Exception ee){log.info("Error closing DB pool connection "+ee);}
			try{if(st!=null) st.close(); if(con!=null) con.close();}catch(Exception ee){log.info("Error closing DB pool connection "+ee);}
		}
	}//end of method
	
}//end of main class
