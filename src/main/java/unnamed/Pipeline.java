/*
 * Defines a pipeline that compiles or wraps by key, applies operations, and chains.
 */
package unnamed;

public interface Pipeline {

    PipelineElement compile(PipelineKey key);

    Pipeline wrap(PipelineKey key);

    Object apply(Object initial, PipelineOperation operation);

    Pipeline chain(Pipeline other);
}
