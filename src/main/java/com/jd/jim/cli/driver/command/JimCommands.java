package com.jd.jim.cli.driver.command;

/** Jim Jim-specific commands, all run through {@link Commands#execute} */
public interface JimCommands {
}
