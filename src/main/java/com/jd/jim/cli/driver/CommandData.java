package com.jd.jim.cli.driver;

/**
 * A Jim command: its name and its arguments
 */
public class CommandData {
	private final String commandName;
	private final byte[][] commandArgs;

	/** @param commandArgs arguments of the command, could be empty or null. */
	public CommandData(String commandName, byte[]... commandArgs) {
		this.commandName = commandName;
		// A null array becomes an empty one, so writers can loop over the arguments without a null
		// check.
		this.commandArgs = commandArgs == null ? new byte[0][] : commandArgs;
	}

	public String getCommandName() {
		return commandName;
	}

	public byte[][] getCommandArgs() {
		return commandArgs;
	}
}
