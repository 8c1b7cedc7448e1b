import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable
{
	public GameMIDlet midlet;

	//Размеры экрана
	public short x;
	public short y;

	//Номер текущего уровня
	public static byte currentMap = 1;

	//Положение игрока
	public static short scrollX;
	public static short scrollY;

	//Количество бомб у игрока
	public static byte bombCount;

	//Переменные для появления сообщения на экране
	public static byte flagIndex;
	public static byte fade;

	//Счетчик времени
	public static long currentTime = 0L;
	public static byte extraState;

	public short counter;

	//Состояние игрока
	public static byte playerState;

	public static Image fontImage;
	public static Image altFontImage;

	public byte blinkCount;			//Диаметр кругов на фоне

	public static byte cheatFlag = 0;
	public static byte[] collectedFlags;
	public static byte finished = 0;
	public static String[] levelLabels;

	public void drawCircles(Graphics g)
	{
	  g.setColor(0);
	  g.fillRect(0,0,getWidth(),getHeight());
	  
	  // This is a 16x16 grid on an 8 px pitch centred at 4, 12, and so on, covering 128x128. Each
	  // circle is blinkCount px wide.
	  for(byte i=0; i<16; i++)
	  {
	    for(byte j=0; j<16; j++)
	    {
	      g.setColor(0xFFFFFF);
	      g.fillArc(i*8+4-blinkCount/2, j*8+4-blinkCount/2, blinkCount, blinkCount, 0,360);
	    }
	  }
	}

	//Проверяем, попал ли игрок в область, где появляется сообщение
	public void checkTriggers()
	{
    // Only the first matching zone in a level fires. A zone fires only while its collectedFlags
    // entry is 0, so on level 1 the array needs at least 10 entries.
    if(currentMap==1)
    {
      if(scrollX>0 && scrollX<40 && scrollY<0 && collectedFlags[0]==0)
      {
				flagIndex=0;
				fade=1;
      }
      else if(scrollX>200 && scrollX<250 && scrollY>20 && scrollY<60 && collectedFlags[1]==0)
      {
				flagIndex=1;
				fade=1;
      }
      else if(scrollX>294 && scrollX<330 && playerState==3 && collectedFlags[2]==0)
      {
				flagIndex=2;
				fade=1;
      }
      else if(scrollX>500 && scrollX<532 && scrollY<-20 && collectedFlags[3]==0)
      {
				flagIndex=3;
				fade=1;
      }
      else if(scrollX>600 && scrollX<650 && scrollY<0 && playerState==0 && collectedFlags[5]==0)
      {
				flagIndex=5;
				fade=1;
      }
      else if(scrollX>700 && scrollX<800 && scrollY<-10 && playerState==0 && collectedFlags[9]==0)
      {
				flagIndex=9;
				fade=1;
      }
    }
    else if(currentMap==2)
    {
      if(scrollX>505 && scrollX<535 && collectedFlags[0]==0 && scrollY>-10 && scrollY<20)
      {
				flagIndex=0;
				fade=1;
      }
    }
    else if(currentMap==3)
    {
      if(scrollX>540 && scrollX<560 && collectedFlags[0]==0 &&
         scrollY<38 && scrollY>-30)
      {
				flagIndex=0;
				fade=1;
      }
      else if(scrollX>160 && scrollX<200 && scrollY<120 && scrollY>80 && collectedFlags[1]==0 && cheatFlag==0)
      {
				flagIndex=1;
				fade=1;
      }
      else if(scrollX>100 && scrollX<175 && scrollY>150 && collectedFlags[2]==0 && cheatFlag==0)
      {
				flagIndex=2;
				fade=1;
      }
    }
    else if(currentMap==5)
    {
      if(collectedFlags[0]==0 && bombCount==1 && finished==0)
      {
        flagIndex=0;
        fade=1;
        // On level 5, finished is set so this message appears only once.
        finished=1;
      }
    }
	}

	//Рисование окна сообщения внизу экрана
	public void drawMessageBox(Graphics g)
	{
	  //Рисуем фон в виде черного прямоугольника
	  g.setColor(0);
	  g.fillRect(0,getHeight()-38,getWidth(),38);
	  //Рисуем красную рамку вокруг прямоугольника
	  g.setColor(0xFF0000);
	  g.drawRect(1,getHeight()-38,getWidth()-3,36);
    String str0 = "";
    String str1 = "";
    String str2 = "";
    String str3 = "";
    int firstIndex = 0;
    int nextIndex = 0;
    //Разбиваем текст на строки по знакам "~"
    firstIndex = levelLabels[flagIndex].indexOf("~",0);
    if(firstIndex!=-1)
    {
      str0 = levelLabels[flagIndex].substring(0,firstIndex);
      nextIndex = levelLabels[flagIndex].indexOf("~", firstIndex+1);
      if(nextIndex!=-1)
      {
        str1 = levelLabels[flagIndex].substring(firstIndex+1,nextIndex);
        firstIndex = nextIndex;
        nextIndex = levelLabels[flagIndex].indexOf("~", firstIndex+1);
        if(nextIndex!=-1)
        {
          str2 = levelLabels[flagIndex].substring(firstIndex+1,nextIndex);
          firstIndex = nextIndex;
          nextIndex = levelLabels[flagIndex].indexOf("~", firstIndex+1);
          if(nextIndex!=-1)
          {
            str3 = levelLabels[flagIndex].substring(firstIndex+1,nextIndex);
          }
        }
      }
    }
    
	  try
	  {
		  //Рисуем текст сообщения - до 4-х строк
		  //Задаем белый цвет символов
		  g.setColor(0xFFFFFF);
		  g.setFont(Font.getFont(
      Font.FONT_STATIC_TEXT, 0x0, Font.SIZE_SMALL));
		  // The four lines sit 8 px apart inside the 38 px box and are centred on half of x.
		  drawBitmapText(str0, x/2, getHeight()-34, g, 0, (Graphics.HCENTER | Graphics.TOP));
		  drawBitmapText(str1, x/2, getHeight()-26, g, 0, (Graphics.HCENTER | Graphics.TOP));
		  drawBitmapText(str2, x/2, getHeight()-18, g, 0, (Graphics.HCENTER | Graphics.TOP));
		  drawBitmapText(str3, x/2, getHeight()-10, g, 0, (Graphics.HCENTER | Graphics.TOP));
	  }catch(Exception e)
		{
		  e.printStackTrace();
		}
	}

	public static void drawBitmapText( String textToDraw, int x, int y, Graphics g, int style, int alignment )
	{
		int drawAtY = 1;		
		int textLength = textToDraw.length();
	
		//Cместим по горизонтали
		if (alignment == (Graphics.HCENTER | Graphics.TOP))
		{
			// Every glyph, including a space, is 6 px wide. Five characters give x - 12 - 3, which
			// is half of 30 px.
			if ( textLength % 2 == 0 )
				x = x - (textLength/2)* 6 ;
			else
				x = x - (textLength/2 )*6 -3;
    }
	
		for (int h = 0; h < textLength ; h++)
		{
			if
			( textToDraw.charAt( h ) == ' ')
				x += 6;
			else
			{
				// Glyphs are 6x6 cells in a sheet 13 per row, starting at code 0x20. For 'A'
				// (0x41), the row offset is 12 and the index is 0x21 = 33, so 33 % 13 = 7 and the
				// sheet is shifted 42 px left.
				int charPos =  textToDraw.toUpperCase().charAt( h );
	
				if (charPos < 0x2d)
					//Смещение позиции на картинке по оси Y
					drawAtY = 0;
				else if ( charPos >= 0x2d && charPos < 0x3a)
					//Смещение позиции на картинке по оси Y
					drawAtY = 6;
				else if ( charPos >= 0x3a && charPos < 0x47)
					//Смещение позиции на картинке по оси Y
					drawAtY = 12;
				else if ( charPos >= 0x47 && charPos < 0x54)
					//Смещение позиции на картинке по оси Y
					drawAtY = 18;
				else if ( charPos >= 0x54 && charPos < 0x61)
					//Смещение позиции на картинке по оси Y
					drawAtY = 24;
				//Переводим код символа в номер символа на картинке шрифта
				charPos -= 0x20;				
	
				// Clipping to one 6x6 cell lets the whole sheet be drawn while only the wanted
				// glyph shows.
				g.setClip(x , y, 6, 6);
				//Смещаем c учетом Y
				if (style == 0)		
					g.drawImage(fontImage,x - (charPos%13)*6, y - drawAtY , Graphics.LEFT | Graphics.TOP);
				else					
					g.drawImage(altFontImage,x - (charPos%13)*6, y - drawAtY , Graphics.LEFT | Graphics.TOP);
				x += 6;
			}
		}
		//Выключаем отсечение
		g.setClip(0,0,128, 116);
	}								
}
