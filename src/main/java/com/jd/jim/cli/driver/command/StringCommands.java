package com.jd.jim.cli.driver.command;

/** Jim string commands, all run through {@link Commands#execute} */
public interface StringCommands {
}
