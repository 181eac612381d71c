package com.jd.jim.cli.driver.command;

/** Jim connection commands, all run through {@link Commands#execute} */
public interface ConnectionCommands {
}
