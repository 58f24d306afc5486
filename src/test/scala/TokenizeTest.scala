/*
 * Runs Tokenize end to end on two small files in a temporary folder, then checks its one output
 * file and its failure when given a single path.
 */
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.util.ToolRunner
import org.junit.{Rule, Test}
import org.junit.Assert.assertEquals
import org.junit.rules.TemporaryFolder
import scala.annotation.meta.getter
import scala.collection.JavaConversions._

class TokenizeTest {

  // Scala keeps the val in a private field, so the getter meta-annotation puts Rule on the public
  // accessor JUnit needs.
  @(Rule @getter) val folder = new TemporaryFolder

  @Test def countsEachTokenWithItsHash() {
    val input = folder.newFolder("input")
    Files.write(input.toPath.resolve("a.txt"), "'''Data''' science and [[Data]] data.\n".getBytes(UTF_8))
    Files.write(input.toPath.resolve("b.txt"), "== Science ==\nMore [[Data]].\n".getBytes(UTF_8))
    val output = folder.getRoot.toPath.resolve("output")

    // ToolRunner consumes the -D pair, and one reducer puts every key into part-r-00000.
    val args = Array("-D", "mapreduce.job.reduces=1", input.toString, output.toString)
    assertEquals(0, ToolRunner.run(new Configuration, Tokenize, args))

    val lines = Files.readAllLines(output.resolve("part-r-00000"), UTF_8)
    // Markup around Data is dropped, so it counts 3 across both files, while case keeps data
    // separate.
    assertEquals(Seq("Data\t3046219\t3", "More\t3327734\t1", "Science\t1030577955\t1", "and\t126518\t1",
      "data\t3999531\t1", "science\t-634075325\t1"), lines.toSeq)
  }

  @Test(expected = classOf[ArrayIndexOutOfBoundsException])
  def throwsOnFewerThanTwoArguments() {
    ToolRunner.run(new Configuration, Tokenize, Array("input"))
  }
}
