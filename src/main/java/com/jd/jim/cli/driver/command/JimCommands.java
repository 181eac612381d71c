package com.jd.jim.cli.driver.command;

/** Jim's own commands, all run through {@link Commands#execute} */
public interface JimCommands {
}
