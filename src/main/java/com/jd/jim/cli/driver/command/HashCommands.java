package com.jd.jim.cli.driver.command;

/** Jim hash commands, all run through {@link Commands#execute} */
public interface HashCommands {
}
