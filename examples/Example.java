/*
 * Sends one command to the node named by the first two arguments through a pooled connection,
 * prints the decoded reply and destroys the pool.
 */
import com.jd.jim.cli.driver.PooledCommands;
import com.jd.jim.cli.driver.pool.ConnectionPool;
import com.jd.jim.cli.driver.pool.SocketConnectionFactory;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Runs one command on a node and prints its reply: Example HOST PORT COMMAND [ARG...]
 */
public class Example {
	public static void main(String[] args) {
		ConnectionPool<InetSocketAddress, ?> pool = new ConnectionPool<>(new SocketConnectionFactory(), null);
		try {
			PooledCommands<InetSocketAddress, ?> commands = new PooledCommands<>(pool, new InetSocketAddress(args[0], Integer.parseInt(args[1])));
			// Arguments after the command name become UTF-8 byte arrays; with exactly three
			// arguments the array is empty.
			byte[][] commandArgs = Arrays.stream(args, 3, args.length).map(a -> a.getBytes(StandardCharsets.UTF_8)).toArray(byte[][]::new);
			System.out.println(commands.execute(args[2], commandArgs));
		} finally {
			pool.destroy();
		}
	}
}
