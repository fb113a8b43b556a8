/*
 * Stand-in for the pipeline library's key type.
 */
package unnamed;

public interface PipelineKey {
}
