package br.ufsc.bridge.pec.data.database;

import br.ufsc.bridge.pec.data.util.DatabaseUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Runs SQL kept as classpath resources, one file per database kind.
 */
@Service
public class NativeSqlService {

	private final JdbcTemplate jdbcTemplate;
	private final DatabaseUtils databaseUtils;

	public NativeSqlService(JdbcTemplate jdbcTemplate, DatabaseUtils databaseUtils) {
		this.jdbcTemplate = jdbcTemplate;
		this.databaseUtils = databaseUtils;
	}

	/**
	 * Reads the whole resource as UTF-8 text; a path that is not on the classpath fails with
	 * IOException.
	 */
	public String loadSqlFromResource(String path) throws IOException {
		try (InputStream in = new ClassPathResource(path).getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * A new builder for each statement; as an inner class it uses this service's template and
	 * database check.
	 */
	public ResourceStatement forResource() {
		return new ResourceStatement();
	}

	/**
	 * The statement of one resource per database kind; execute runs the one of the running
	 * database, in the current transaction.
	 */
	public class ResourceStatement {

		private String postgres;
		private String oracle;

		public ResourceStatement postgres(String path) {
			this.postgres = path;
			return this;
		}

		public ResourceStatement oracle(String path) {
			this.oracle = path;
			return this;
		}

		/**
		 * Only the path set for the running database is read, so the other may stay unset. The
		 * file's text is sent as one update statement, and the result is its update count.
		 */
		public int execute() {
			try {
				return jdbcTemplate.update(loadSqlFromResource(databaseUtils.isOracle() ? oracle : postgres));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
