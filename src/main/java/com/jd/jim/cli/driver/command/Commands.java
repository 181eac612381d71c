package com.jd.jim.cli.driver.command;

import com.jd.jim.cli.driver.CommandData;

/**
 * 	Jim commands interface
 */
public interface Commands extends KeyCommands, StringCommands, ListCommands, SetCommands, ZSetCommands, HashCommands, TxCommands, ConnectionCommands, ServerCommands, HyperLogLogCommands, JimCommands {

	/** 
	 * Execute a Jim command
	 *
	 * @param commandName the name of the Jim command.
	 * @param commandArgs arguments required by the Jim command, could be empty or null.
	 * @return the return data as Java Objects. The object types returned are following: <br/>
	 * <ul>
	 * <li> STATUS response -> String("OK"). </li>
	 * <li> Integer response -> Long. </li>
	 * <li> BULK response -> String. </li>
	 * <li> MULTI BULK response -> List<Object>. </li>
	 * <li> NIL response -> null. </li>
	 * <li> EXCEPTION response -> Exception. </li>	 
     * </ul>
	 */	 
	public Object execute(String commandName, byte[]...commandArgs);	
	
	/** 
	 * Execute a Jim command
	 *
	 * @param commandData information of the Jim command containing command name and command arguments. 
	 * @return the return data as Java Objects. The object types returned are following: <br/>
	 * <ul>
	 * <li> STATUS response -> String("OK"). </li>
	 * <li> Integer response -> Long. </li>
	 * <li> BULK response -> String. </li>
	 * <li> MULTI BULK response -> List<Object>. </li>
	 * <li> NIL response -> null. </li>
	 * <li> EXCEPTION response -> Exception. </li>	 
     * </ul>
	 */		
	public Object execute(final CommandData commandData);		
}
