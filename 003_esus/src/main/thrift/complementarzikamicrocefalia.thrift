// Ficha complementar zika/microcefalia: the child and the family head.
include "common.thrift"

namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.complementarzikamicrocefalia

struct FichaComplementarZikaMicrocefaliaThrift {
	1: optional string cnsCidadao;
	2: optional string cpfCidadao;
	3: optional string cnsResponsavelFamiliar;
	4: optional string cpfResponsavelFamiliar;
	5: optional common.UnicaLotacaoHeaderThrift headerTransport;
	6: optional string uuidFicha;
	7: optional i32 tpCdsOrigem;
}
