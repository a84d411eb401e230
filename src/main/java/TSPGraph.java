import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public final class TSPGraph extends Application{

	private Desktop desktop = Desktop.getDesktop();
	@Override
	public void start(final Stage stage){
		stage.setTitle("Graph Chooser");
		final FileChooser fileChooser = new FileChooser();  //file selection system
		//buttons for invoking file chooser functions
		final Button openButton = new Button("Open a Graph...");
		final Button openMultipleButton = new Button("Open Graphs...");

		//Action for when the single file button is pressed
		openButton.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(final ActionEvent e){
				// A null file means the dialog was cancelled.
				final File file = fileChooser.showOpenDialog(stage);
				if(file != null){
					try{
						drawGraph(file);
					}
					catch(FileNotFoundException e1){
						e1.printStackTrace();	//if failure occurs just print out the error here, not much can be done
					}
				}
			}
		});
		
		//Action for when multiple button is pressed, and how to handle it from there
		openMultipleButton.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(final ActionEvent e){
				// Each chosen file opens its own graph window.
				final List<File> list = fileChooser.showOpenMultipleDialog(stage);
				if(list != null){
					for(File file : list){
						try{
							drawGraph(file);
						}
						catch(FileNotFoundException e1){
							e1.printStackTrace();
						}
					}
				}
			}
		});
		
		//buttons arrangement inside grid
		final GridPane inputGridPane = new GridPane();
		GridPane.setConstraints(openButton, 0, 0);
		GridPane.setConstraints(openMultipleButton, 1, 0);
		inputGridPane.setHgap(6);
		inputGridPane.setVgap(6);
		inputGridPane.getChildren().addAll(openButton, openMultipleButton);

		//create the box in the window that will hold the buttons
		final Pane rootGroup = new VBox(12);
		rootGroup.getChildren().addAll(inputGridPane);
		rootGroup.setPadding(new Insets(12, 12, 12, 12));

		stage.setScene(new Scene(rootGroup));
		stage.show();
	}

	//the main function
	//launches the javafx application
	public static void main(String[] args){
		Application.launch(args);	
	}

	//this is the function that actually draws the graph that is chosen in the file chooser
	private void drawGraph(File file) throws FileNotFoundException {
		Group root = new Group();

		//Create a new canvas that is 500 pixels wide and 500 pixels tall
		final Canvas canvas = new Canvas(500,500);
		Stage graphStage = new Stage();
		GraphicsContext gc = canvas.getGraphicsContext2D(); //graphics context for handling of the display of the nodes to insert to the window
		graphStage.setTitle("TSP Graph");
		ArrayList<Integer> path = new ArrayList<Integer>();	//array list that is used to store the path to be displayed
		ArrayList<Point2D> points = new ArrayList<Point2D>();	//array list that stores the coordinates of the nodes to be placed on the canvas
		Scanner input = new Scanner(file);	//scanner for reading in files
		try{
			// File layout is one ignored line, one line of path indexes, then one "x y" pair per line.
			input.nextLine();	//the first line is skipped
			Scanner pathReader = new Scanner(input.nextLine());
			//here we read in the proposed path to connect the nodes
			while(pathReader.hasNextInt()){
				path.add(pathReader.nextInt());
			}
		
			pathReader.close(); //close path reader
		
			//read the rest of the file, which contains the x and y coordinates of the nodes
			while(input.hasNextLine()){
				// Each line becomes its own point, so every remaining line, even a trailing blank one,
				// must hold two numbers.
				Scanner pointReader = new Scanner(input.nextLine());
				Point2D point = new Point2D(pointReader.nextDouble(), pointReader.nextDouble());
				points.add(point);
				pointReader.close();
			}
		}
		finally{
			input.close();	//close the input stream
		}


		//set the color of the nodes to red and fill them in using a fill oval
		gc.setFill(Color.RED);
		for(Point2D p : points){
			// Each node is an 8 by 8 circle drawn from its top-left corner, so the lines below add
			// 4 to reach its centre; a point at (100, 50) spans 100 to 108 and is joined at (104,
			// 54).
			gc.fillOval(p.getX(), p.getY(), 8, 8);
		}
		//connect the nodes with lines along the path, closing the loop from the last node back to the first
		gc.strokeLine(points.get(path.get(0)).getX()+4,points.get(path.get(0)).getY()+4,points.get(path.get(path.size()-1)).getX()+4,points.get(path.get(path.size()-1)).getY() + 4);
		// Path values are zero-based indexes into points, in file order. The path needs at least
		// one index, and the line above already closes the loop from the last index to the first.
		for(int i = 1; i < path.size(); i++){
			gc.strokeLine(points.get(path.get(i-1)).getX()+4,points.get(path.get(i-1)).getY()+4,points.get(path.get(i)).getX()+4,points.get(path.get(i)).getY() + 4);
		}
		root.getChildren().add(canvas);	//add the canvas to display the new graph on

		//set the scene of the new graph window and show it
		graphStage.setScene(new Scene(root));
		graphStage.show();
	}

}
