package br.gov.bradebex.esus.cds.transport.dto.complementarzikamicrocefalia;

import lombok.Getter;
import lombok.Setter;

/**
 * Ficha complementar zika/microcefalia.
 */
@Getter
@Setter
public class FichaComplementarZikaMicrocefaliaTransport {

	private String cnsCidadao;

	private String cpfCidadao;

	private String cnsResponsavelFamiliar;

	private String cpfResponsavelFamiliar;
}
