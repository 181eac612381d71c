package com.jd.jim.cli.driver.command;

/** Jim set commands, all run through {@link Commands#execute} */
public interface SetCommands {
}
