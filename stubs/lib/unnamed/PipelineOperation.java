/*
 * Stand-in for the pipeline library's operation type.
 */
package unnamed;

public interface PipelineOperation {
}
