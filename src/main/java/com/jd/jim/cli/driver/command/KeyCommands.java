package com.jd.jim.cli.driver.command;

/** Jim key commands, all run through {@link Commands#execute} */
public interface KeyCommands {
}
