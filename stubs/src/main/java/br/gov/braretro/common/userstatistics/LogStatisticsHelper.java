package br.gov.braretro.common.userstatistics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Stand-in for the application framework's statistics logging: builds one debug line
 * "[category] group/group key=value ..." and writes it to the given logger.
 */
public final class LogStatisticsHelper {

	public static final LogStatisticsHelper logStatistics = new LogStatisticsHelper();

	private LogStatisticsHelper() {
	}

	public boolean isEnabled(Logger logger) {
		return logger.isDebugEnabled();
	}

	public Line log(Logger logger) {
		return new Line(logger);
	}

	public static class Line {

		private final Logger logger;
		private final StringBuilder groups = new StringBuilder();
		private final Map<String, Object> values = new LinkedHashMap<>();
		private LogStatisticsCategory category;

		Line(Logger logger) {
			this.logger = logger;
		}

		public Line category(LogStatisticsCategory category) {
			this.category = category;
			return this;
		}

		public Line addGroup(String group) {
			groups.append(groups.length() == 0 ? "" : "/").append(group);
			return this;
		}

		public Values values() {
			return new Values(this);
		}

		public void logger() {
			StringBuilder line = new StringBuilder("[").append(category).append("] ").append(groups);
			values.forEach((key, value) -> line.append(' ').append(key).append('=').append(value));
			logger.debug(line.toString());
		}
	}

	public static class Values {

		private final Line line;

		Values(Line line) {
			this.line = line;
		}

		public Values put(String key, Object value) {
			line.values.put(key, value);
			return this;
		}

		public Line end() {
			return line;
		}
	}
}
