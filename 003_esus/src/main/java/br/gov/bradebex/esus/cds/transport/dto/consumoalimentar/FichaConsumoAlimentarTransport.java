package br.gov.bradebex.esus.cds.transport.dto.consumoalimentar;

import lombok.Getter;
import lombok.Setter;

/**
 * Ficha de marcadores de consumo alimentar (FMCA).
 */
@Getter
@Setter
public class FichaConsumoAlimentarTransport {

	private String cnsCidadao;

	private String cpfCidadao;
}
