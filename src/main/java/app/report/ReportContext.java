package app.report;

/**
 * The crash-report state a {@link ReportTask} is created with.
 */
public class ReportContext {
}
