package com.jd.jim.cli.driver.command;

/** Jim list commands, all run through {@link Commands#execute} */
public interface ListCommands {
}
