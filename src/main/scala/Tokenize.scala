/*
 * Counts how often each token appears in text input with Hadoop MapReduce, splitting each line
 * with Lucene's WikipediaTokenizer. main passes the arguments through ToolRunner to run, which
 * builds a job that reads args(0) and writes args(1). Map emits each token paired with 1, and
 * Reduce counts those pairs per token, writing the token with its hash code and count.
 */
import org.apache.hadoop.io.{LongWritable, IntWritable, Text}
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat
import org.apache.hadoop.mapreduce.{Reducer, Job, Mapper}
import org.apache.hadoop.util.{ToolRunner, Tool}
import org.apache.hadoop.conf.{Configured, Configuration}
import java.lang.Iterable
import scala.collection.JavaConversions._
import java.io.StringReader
import org.apache.hadoop.fs.Path
import org.apache.lucene.analysis.wikipedia.WikipediaTokenizer
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute

object Tokenize extends Configured with Tool {

  class Map extends Mapper[LongWritable, Text, Text, IntWritable] {

    /**
     * One instance is reused for every pair, since the emitted value is always 1.
     */
    var one:IntWritable = new IntWritable(1);

    override def map(key: LongWritable, value: Text, context: Mapper[LongWritable, Text, Text, IntWritable]#Context) {
      val tok = new WikipediaTokenizer(new StringReader(value.toString))
      val charTerm: CharTermAttribute = tok.addAttribute(classOf[CharTermAttribute])
      // Lucene requires reset before the first incrementToken call.
      tok.reset
      while (tok.incrementToken) {
        val token = charTerm.toString
        context.write(new Text(token), one)
      }
    }
  }

  class Reduce extends Reducer[Text, IntWritable, Text, Text] {

    override def reduce(key: Text, values: Iterable[IntWritable], context: Reducer[Text, IntWritable, Text, Text]#Context) {
      // Counting values instead of summing them works only because run sets no combiner, so every
      // value is 1; a token seen three times yields 3.
      var count: Int = 0
      var valsIter = values.iterator()
      while (valsIter.hasNext){
        valsIter.next()
        count += 1
      }

      // Emits the key's hash together with its occurrence count
      val toWrite = new Text(key.hashCode() + "\t" + count)

      context.write(key, toWrite)
    }
  }

  def run(args: Array[String]) = {
    val conf: Configuration = getConf()
    val job = new Job(conf, "Tokenize")
    job.setJarByClass(this.getClass)

    job.setMapperClass(classOf[Tokenize.Map])
    job.setReducerClass(classOf[Tokenize.Reduce])

    job.setOutputKeyClass(classOf[Text])
    job.setOutputValueClass(classOf[Text])

    // Map output types differ from the final Text value type, so they are declared separately.
    job.setMapOutputKeyClass(classOf[Text])
    job.setMapOutputValueClass(classOf[IntWritable])

    FileInputFormat.addInputPath(job, new Path(args(0)))
    FileOutputFormat.setOutputPath(job, new Path(args(1)))

    // Becomes the process exit code in main: 0 on success, 1 on failure.
    if (job.waitForCompletion(true)) 0 else 1
  }

  def main(args: Array[String]) {
    val c: Configuration = new Configuration
    val res: Int = ToolRunner.run(c, this, args)
    System.exit(res)
  }

}
