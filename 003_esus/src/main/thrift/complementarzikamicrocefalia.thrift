// Ficha complementar zika/microcefalia: the citizens read by the selective reprocessing.
namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.complementarzikamicrocefalia

struct FichaComplementarZikaMicrocefaliaThrift {
	1: optional string cnsCidadao;
	2: optional string cpfCidadao;
	3: optional string cnsResponsavelFamiliar;
	4: optional string cpfResponsavelFamiliar;
}
