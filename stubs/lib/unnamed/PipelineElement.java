/*
 * Stand-in for the pipeline library's element type.
 */
package unnamed;

public interface PipelineElement {
}
