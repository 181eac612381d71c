package com.jd.jim.cli.driver.command;

/** Jim transaction commands, all run through {@link Commands#execute} */
public interface TxCommands {
}
