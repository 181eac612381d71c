package com.jd.jim.cli.driver.command;

/** Jim server commands, all run through {@link Commands#execute} */
public interface ServerCommands {
}
