package com.jd.jim.cli.driver.command;

/** Jim HyperLogLog commands, all run through {@link Commands#execute} */
public interface HyperLogLogCommands {
}
