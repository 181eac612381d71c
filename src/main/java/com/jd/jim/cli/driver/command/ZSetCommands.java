package com.jd.jim.cli.driver.command;

/** Jim sorted set commands, all run through {@link Commands#execute} */
public interface ZSetCommands {
}
